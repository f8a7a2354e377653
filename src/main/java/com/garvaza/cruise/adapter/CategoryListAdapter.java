/*
 * Shows SampleModel rows with getParm1 as the name and keeps a multi-selection of item IDs as
 * strings. A selected row shows a check image and a selected name. When type is 1, a letter header
 * appears on the first row whose getParm2 starts with a given character. Selection is held by ID
 * rather than position, so it follows items when rows are recycled or the list is reordered.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.cruise.model.SampleModel;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private Context context;
    private List<SampleModel> itemList;
    /**
     * Holds IDs as decimal strings, in insertion order, with no duplicate check.
     */
    private List<String> mSelect = new ArrayList<>();
    private int type;
    public CategoryListAdapter(Context context, List<SampleModel> itemList, int cur_pos, int type) {
        this.context = context;
        this.itemList = itemList;
        this.type=type;
    }
    @Override
    public int getCount() {
       
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
       
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
     
        return position;
    }

    public void addSelect(int position){
        // Adding the same row twice stores its ID twice, and it then takes two removSelect calls
        // to clear the check.
        mSelect.add(""+itemList.get(position).getID());
    }

    public void removSelect(int position){
        // List.remove(Object) drops only the first equal string, or nothing if the ID is absent.
        mSelect.remove(""+itemList.get(position).getID());
    }

    public List<String> getSelect(){
        // Returns the live list, so the caller's changes alter what the rows show.
        return mSelect;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first character and throws on an empty getParm2(); getView
        // checks for empty before calling.
        return itemList.get(position).getParm2().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose getParm2 starts with that char; rows with an empty
        // string are skipped.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = itemList.get(i).getParm2();
            if(!sortStr.equals("")) {
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }

        // Returned when no row starts with the given character.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing the parent with attach false keeps the layout's root parameters without
            // adding the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);

            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
            holder.vline = convertView.findViewById(R.id.vline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = itemList.get(position).getParm1();
        holder.mNameTextView.setText(name);
        // Selection is looked up by ID string, the same form addSelect stores.
        if (mSelect.contains(""+itemList.get(position).getID())) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.mNameTextView.setSelected(true);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            holder.mNameTextView.setSelected(false);
        }

        // A header shows only on the first row of each letter, never on a row without one. It
        // rescans from the top for every row, so each bind costs O(n). The whole getParm2() is
        // shown upper-cased, not just its first letter.
        if (type == 1&&!itemList.get(position).getParm2().equals("")) {
            int section = getSectionForPosition(position);
            // For example, with getParm2 values "A", "B", "B", the section for row 2 is 'B' and
            // the first match is 1, so row 2 shows no header.
            if (position == getPositionForSection(section)) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.vline.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(itemList.get(position).getParm2().toUpperCase());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
                holder.vline.setVisibility(View.GONE);
            }
        } else {
            // Recycled views are reset here so a header from another row does not stay visible.
            holder.tvLetter.setVisibility(View.GONE);
            holder.vline.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private class ViewHolder {
        public TextView mNameTextView;
        public ImageView imgSelect;
        public TextView tvLetter;
        public View vline;
    }

}
