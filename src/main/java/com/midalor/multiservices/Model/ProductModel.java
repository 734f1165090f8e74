/*
 * Plain holder for one product, filled one field at a time through setters and read back through
 * getters, with no checking or conversion of any value.
 */
package com.midalor.multiservices.Model;

public class ProductModel {

    /**
     * Every field starts null until its setter runs; numeric values such as price, sale_price and
     * disc_perc are kept as text, so any arithmetic must parse them first.
     */
    String id, name, image, video, bv, descript, price, sale_price, disc_perc, category, viewtype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getBv() {
        return bv;
    }

    public void setBv(String bv) {
        this.bv = bv;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getDisc_perc() {
        return disc_perc;
    }

    public void setDisc_perc(String disc_perc) {
        this.disc_perc = disc_perc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }
}
