/*
 * Builds a small callout view that shows a place name and a distance, with an arrow that starts
 * hidden. Callers fill the text with setMsg, get the view with getCallOutView to place it, and
 * switch the arrow with setArrowVisible. That same call also enables or disables the view. index
 * is stored for the caller, and no code in this class reads it.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;

/**
 * 通过地址请求后显示的那块窗口的控件
 */
public class ViewGeoCodeShow {
    // 位置显示的view的窗口
    private View view;
    private int screen_height;// 屏幕高度
    private int screen_width;// 屏幕宽度
    private ImageView img_arrow;
    private TextView tv_distance;   //路程
    private TextView tv_name;   //地名
    private LayoutInflater layoutInflater;
    private int index;  //标记搜索到的地址

    /**
     * @param isGmap 是否为谷歌地图
     */
    public ViewGeoCodeShow(Context context, boolean isGmap) {
        super();
        // 获取屏幕的高度和宽度
        screen_height = DensityUtils.getScreenHeight(context);
        screen_width = DensityUtils.getScreenWidth(context);

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.geo_code_show, null);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_name = (TextView) view.findViewById(R.id.tv_spot_name);
        img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
        tv_distance.setTypeface(FontUtils.getTypeface(context));
        tv_name.setTypeface(FontUtils.getTypeface(context));

        // Only when isGmap is true is the layout's background replaced with bg_callout_view.
        // Otherwise the background from the layout stays.
        if(isGmap){
            //谷歌地图时不带箭头的图片
            view.setBackgroundResource(R.drawable.bg_callout_view);
        }

        // So a new callout has the arrow GONE and the view disabled until setArrowVisible(true) is
        // called.
        setArrowVisible(false);   //默认是不显示的

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置显示的地址信息
     * @param name  地址的名称，比如我的位置
     * @param distance  距离，例如：500km
     */
    public void setMsg(String name, String distance){
        tv_distance.setText(distance);
        tv_name.setText(name);
    }

    /**
     * 设置显示的距离信息
     */
    public void setMsg(String distance){
        // Only the distance changes here. The name shown keeps the value from the last
        // two-argument call.
        tv_distance.setText(distance);
    }


    /**
     * 获取控件
     */
    public View getCallOutView() {
        return view;
    }

    /**
     * 是否显示小三角箭头
     */
    public void setArrowVisible(boolean show){
        // The view's enabled state always follows the arrow: showing the arrow enables the view,
        // and hiding it disables the view.
        if(show){
            img_arrow.setVisibility(View.VISIBLE);
            view.setEnabled(true);
        }else{
            img_arrow.setVisibility(View.GONE);
            view.setEnabled(false);
        }

    }

    public boolean isArrowVisible(){
        // Returns false for both GONE and INVISIBLE. setArrowVisible only ever sets VISIBLE or
        // GONE.
        return img_arrow.getVisibility() == View.VISIBLE;
    }
}
