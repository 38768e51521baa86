/*
 * Serves a fixed array of strings to a spinner. The array is built either from objects' toString
 * or from ints written as decimal text. Every collapsed and drop-down row is a fresh inflation of
 * the same text layout with the gravity given at construction. Drop-down rows also get a top,
 * bottom or center background chosen by position.
 */
package com.galrifen.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;

public class ATextSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    Context cxt;
    private LayoutInflater mInflater;
    private String[] ss;
    /**
     * Gravity flags applied to every row's text.
     */
    int gravity;
    public ATextSpinnerAdapter(Context c, int gravity, String[] obj){
        cxt = c;
        mInflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies into a new array, so later changes to the caller's array do not reach the
        // adapter. A null element throws at toString.
        ss = new String[obj.length];
        this.gravity = gravity;
        for(int i=0;i<obj.length;i++){
            ss[i] = obj[i].toString();
        }
    }

    public ATextSpinnerAdapter(Context c, int gravity, int[] ii){
        cxt = c;
        mInflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ss = new String[ii.length];
        this.gravity = gravity;
        for(int i=0;i<ii.length;i++){
            // String concatenation writes each int in decimal, so 15 becomes "15".
            ss[i] ="" + ii[i];
        }
    }
    @Override
    public int getCount() {
        return ss.length;
    }

    @Override
    public String getItem(int position) {
        return ss[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on each call and does not reuse convertView.
        View view = mInflater.inflate(R.layout.a_spiner_text, null);
        TextView text = (TextView)view.findViewById(R.id.a_txt);

        text.setText(ss[position]);
        text.setGravity(gravity);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.a_spiner_text, null);
        TextView text = (TextView)view.findViewById(R.id.a_txt);
        text.setText(ss[position]);
        text.setGravity(gravity);

        // The first position is tested before the last, so a single-item list gets the top
        // background.
        if(position == 0){
            text.setBackground(cxt.getResources().getDrawable(R.drawable.hollow_dropdown_top));
        }else if(position == ss.length-1){
            text.setBackground(cxt.getResources().getDrawable(R.drawable.hollow_dropdown_bottom));
        }else{
            text.setBackground(cxt.getResources().getDrawable(R.drawable.hollow_dropdown_center));
        }
        return view;
    }

    /**
     * Inflates the drop layout only to read the default visibility of its text view. The inflated
     * view is not attached anywhere.
     */
    public int getDropDownVisible(){
        View view = mInflater.inflate(R.layout.a_spiner_drop, null);
        TextView text = (TextView)view.findViewById(R.id.a_txt);
       return text.getVisibility();
    }
}
