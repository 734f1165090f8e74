/*
 * Holds a group header row and fills its title and info text from a GroupItem. The expand arrow is
 * shown only when the group has children. The two overrides keep the arrow in step with the
 * expanded state kept by the parent holder class: setExpanded snaps it to 0 or 180 degrees, and
 * onExpansionToggled plays a 200 ms turn.
 */
package com.midalor.multiservices.ExpandableRecyclerView;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.multiservices.Model.GroupItem;
import com.midalor.multiservices.R;

public class GroupViewHolder extends ParentViewHolder {

    private TextView mTitleTextView,mTextInfo;

    private final ImageView mArrowExpandImageView;

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    public GroupViewHolder(View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.textTitle);
        mTextInfo = itemView.findViewById(R.id.textInfo);
        mArrowExpandImageView = itemView.findViewById(R.id.iv_arrow_expand);

    }

    public void bind(GroupItem groupItem) {
        mTitleTextView.setText(groupItem.getName());
        mTextInfo.setText(groupItem.getOtherInfo());

        // A group with zero children hides the arrow with GONE, so it takes no space. The child
        // list must not be null, or size() throws.
        if(groupItem.getChildItemList().size()>0)
            mArrowExpandImageView.setVisibility(View.VISIBLE);
        else mArrowExpandImageView.setVisibility(View.GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            mArrowExpandImageView.setRotation(ROTATED_POSITION);
        } else {
            mArrowExpandImageView.setRotation(INITIAL_POSITION);
        }
    }

    @Override
    public void onExpansionToggled(boolean wasExpanded) {
        super.onExpansionToggled(wasExpanded);

        RotateAnimation rotateAnimation;
        // Collapsing turns from 180 to 0 degrees and expanding from -180 to 0. Both turns pivot on
        // the arrow's centre, at 0.5 of its own width and height.
        if (wasExpanded) {
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(200);
        // setFillAfter keeps the last frame of the animation applied once the 200 ms run ends,
        // instead of snapping back to the earlier transform.
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }

}
