/*
 * Holds a list of image paths or URLs and builds a grid of square image views from it, colSize per
 * row. buildGridView pads the list with blank entries to fill the last row, then creates one
 * horizontal LinearLayout per row inside a vertical one. Each cell is tagged with its list index,
 * and onClick passes that index to the GridItemListener.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelio.shoe.R;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GridImageView extends BaseView implements View.OnClickListener {

    /**
     * Entries may be a remote URL, a local file path, the marker "add" for a plus icon, or "" for
     * a blank cell.
     */
    private final List<String> imageUrl = new ArrayList<>();

    private int colSize = 3; // 每行排列的数量
    private GridItemListener itemListener;

    public GridImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemListener(GridItemListener listener){
        itemListener = listener;
    }

    /**
     * Unlike setImageUrl, a null or empty list here clears the grid contents.
     */
    public void addAll(List<String> list){
        if (list == null){
            list = new ArrayList<>();
        }
        imageUrl.clear();
        imageUrl.addAll(list);
    }

    public void add(String url){
        if (!AppUtils.isEmpty(url)){
            imageUrl.add(url);
        }
    }

    /**
     * Returns the field itself, so changes made through it alter the grid's data, including any
     * padding entries added by buildGridView.
     */
    public List<String> getImageUrl(){
        return imageUrl;
    }

    /**
     * An empty list is ignored and the current entries are kept.
     */
    public void setImageUrl(List<String> list){
        if (!AppUtils.isEmpty(list)){
            imageUrl.clear();
            imageUrl.addAll(list);
        }
    }

    public View buildGridView(boolean attach) {
        LinearLayout gridLayout = new LinearLayout(getContext());
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!AppUtils.isEmpty(imageUrl)){
            // The padding goes into imageUrl itself. With 4 images and colSize 3, the remainder is
            // 1 and fill is 2, giving 6 entries in 2 rows. With 6 images, fill is 3, which is not
            // below colSize, so nothing is added.
            int remainder = imageUrl.size() % colSize;
            int fill = colSize -  remainder;
            if (fill > 0 && fill < colSize){
                for (int i=0;i<fill;i++){
                    imageUrl.add("");
                }
            }

            LinearLayout linearLayout = null;
            for (int i=0;i<imageUrl.size();i++){
                // Starts a new row at indices 0, colSize, 2×colSize and so on; each following cell
                // goes into the current row.
                if (i%colSize == 0){
                    linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    gridLayout.addView(linearLayout);
                }
                SquareImageView imageView = new SquareImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setTag(i);
                imageView.setOnClickListener(this);
                if ("add".equals(imageUrl.get(i))){
                    imageView.setImageResource(R.drawable.icon_plus);
                }else if (!AppUtils.isEmpty(imageUrl.get(i))){
                    String url = imageUrl.get(i);
                    if (url != null && !url.contains("http")){
                        url = "file://" + url;
                    }
                    ResourceManager.getInstance().displayImage(imageView,url, ResourceManager.getInstance().getGoodsImageOptions());
                }
                // Width 0 with weight 1 gives every cell in a row an equal share of the width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                imageView.setLayoutParams(layoutParams);
                linearLayout.addView(imageView);
            }
        }

        // With attach false, the grid is only returned and this view's children stay as they were.
        if (attach){
            removeAllViews();
            addView(gridLayout);
        }

        return gridLayout;
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null){
            // The tag is the index set in buildGridView, which can point at a padding or "add"
            // entry.
            Integer position = (Integer) v.getTag();
            if (position != null){
                itemListener.onClick(this,position);
            }
        }
    }

    public interface GridItemListener{
        void onClick(GridImageView gridView,int position);
    }
}
