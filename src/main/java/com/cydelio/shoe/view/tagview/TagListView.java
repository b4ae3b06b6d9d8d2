/*
 * Shows tags as wrapping rows of TagView children and keeps one of them checked. Each child
 * carries its Tag model as its view tag. Tags come in through addTag or setTags, and both build
 * the child in addTagView and attach the one shared click listener. A click walks all children,
 * checks only the clicked one in both the view and its Tag, and then calls the listener if one is
 * set.
 */
package com.cydelio.shoe.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Single-choice list of tags laid out in wrapping rows. Tapping a tag checks it, unchecks the
 * other tags of this list and reports the tapped tag to the listener.
 */
public class TagListView extends FlowLayout {

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(TagView tagView, Tag tag);
    }

    private OnTagCheckedChangedListener onTagCheckedChangedListener;

    private final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagView clicked = (TagView) v;
            // Every TagView child must hold a Tag as its view tag, as addTagView sets, or the cast
            // below fails; the view and model flags are changed together so both agree on which
            // tag is checked.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TagView) {
                    boolean checked = child == clicked;
                    ((TagView) child).setChecked(checked);
                    ((Tag) child.getTag()).setChecked(checked);
                }
            }
            if (onTagCheckedChangedListener != null) {
                onTagCheckedChangedListener.onTagCheckedChanged(clicked, (Tag) clicked.getTag());
            }
        }
    };

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        this.onTagCheckedChangedListener = listener;
    }

    public void addTag(int id, String title, boolean checked) {
        Tag tag = new Tag(id, title);
        tag.setChecked(checked);
        addTagView(tag);
    }

    /** Replaces all tags shown with the given ones. */
    public void setTags(List<Tag> tags) {
        removeAllViews();
        // A null list leaves the view empty, since the old children were already removed above.
        if (tags != null) {
            for (Tag tag : tags) {
                addTagView(tag);
            }
        }
    }

    private void addTagView(Tag tag) {
        TagView tagView = new TagView(getContext());
        tagView.setText(tag.getTitle());
        tagView.setChecked(tag.isChecked());
        tagView.setTag(tag);
        tagView.setOnClickListener(tagClickListener);
        // Margins are 10 dp turned into pixels and truncated by the int cast; at density 2.0 that
        // is 20 px to the right and below each tag.
        float density = getResources().getDisplayMetrics().density;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) (10 * density);
        lp.bottomMargin = (int) (10 * density);
        addView(tagView, lp);
    }
}
