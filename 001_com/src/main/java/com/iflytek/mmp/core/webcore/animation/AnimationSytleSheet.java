/*
 * Holds animation settings read from a CSS-like style list as plain strings, with one public field
 * per supported key and a default preset for each. Callers fill it by passing the style entries to
 * parseStyle. That method overwrites only the fields whose keys appear, so every other field keeps
 * its default. No value is converted or range-checked here. Readers take the strings straight from
 * the public fields.
 */
package com.iflytek.mmp.core.webcore.animation;

import com.iflytek.common.log.DebugLog;

/**
 * 动画使用的style 分析所用的bean
 */
public class AnimationSytleSheet
{
    private final static String tag = AnimationSytleSheet.class.getSimpleName();

    /** 动画类型  值为css中的animation-type */
    public String animation_type;
    /** 渐变动画单次持续时间    值为css中的animation-alpha-duration */
    public String animation_alpha_duration    = "500";
    /** 渐变动画  开始透明度    值为css中的animation-alpha-from*/
    public String animation_alpha_from        = "1.0f";
    /** 渐变动画  结束透明度    值为css中的animation-alpha-to*/
    public String animation_alpha_to          = "0.0f";
    /** 位移动画单次持续时间    值为css中的animation-translate-duration*/
    public String animation_translate_duration= "500";
    /** 位移动画  横向开始位置    值为css中的animation-translate-x-from*/
    public String animation_translate_x_from  = "0.0f";
    /** 位移动画  横向结束位置    值为css中的animation-translate-x-to*/
    public String animation_translate_x_to    = "-1.0f";
    /** 位移动画  纵向开始位置    值为css中的animation-translate-y-from*/
    public String animation_translate_y_from  = "0.0f";
    /** 位移动画  纵向结束位置    值为css中的animation-translate-y-to*/
    public String animation_translate_y_to    = "0.0f";
    /** 缩放动画单次持续时间    值为css中的animation-scale-duration*/
    public String animation_scale_duration    = "500";
    /** 缩放动画  横向开始倍数    值为css中的animation-scale-x-from*/
    public String animation_scale_x_from      = "1.0f";
    /** 缩放动画  横向结束倍数    值为css中的animation-scale-x-to*/
    public String animation_scale_x_to        = "0.5f";
    /** 缩放动画  纵向开始倍数    值为css中的animation-scale-y-from*/
    public String animation_scale_y_from      = "1.0f";
    /** 缩放动画  纵向结束倍数    值为css中的animation-scale-y-to*/
    public String animation_scale_y_to        = "0.5f";
    /** 缩放动画  横轴中心点      值为css中的animation-scale-center-x*/
    public String animation_scale_center_x    = "0.5f";
    /** 缩放动画  纵轴中心点      值为css中的animation-scale-center-y*/
    public String animation_scale_center_y    = "0.5f";
    /** 旋转动画单次持续时间    值为css中的animation-rotate-duration*/
    public String animation_rotate_duration   = "500";
    /** 旋转动画  开始角度        值为css中的animation-rotate-degrees-from*/
    public String animation_rotate_degrees_from = "0";
    /** 旋转动画  结束角度        值为css中的animation-rotate-degrees-to*/
    public String animation_rotate_degrees_to = "-90";
    /** 旋转动画  x中心点        值为css中的animation-rotate-center-x*/
    public String animation_rotate_center_x    = "0.0f";
    /** 旋转动画  y中心点        值为css中的animation-rotate-center-y*/
    public String animation_rotate_center_y    = "1.0f";
    /** 翻页动画 翻页动画单次持续时间    值为css中的animation-flipPage-duration*/
    public String animation_flipPage_duration    = "2000";
    /** 翻页动画 翻页方向，如rightToLeft 值为css中的animation-flipPage-direction*/
    public String animation_flipPage_direction    = "rightToLeft";

    
    /**
     * 开始解析css定义的style
     * 
     * @param styles css中定义的样式字符串数组
     */
    public void parseStyle(String[] styles)
    {
        // styles must not be null, because its length is read here before the loop. A null element
        // would also fail at the split below.
        DebugLog.d(tag, "parseStyle start, styles length is: "+ styles.length +" ,data is: "+ styles.toString());
        
        // Reused on every pass; it holds the parts of the entry just split.
        String[] temps = null;
        for (String str : styles)
        {
            // No trimming is done, so spaces stay where they are. ' animation-type:fade' keeps a
            // leading space in the key and matches no branch below. 'animation-type: fade' stores
            // ' fade' with its space.
            temps = str.split(":"); // 使用：分割，分割后长度为2的是我要的参数
            // Entries that do not split into exactly two parts are skipped silently.
            // 'animation-type:' gives one part, because split drops trailing empty strings, and
            // 'a:b:c' gives three. A value that itself contains a colon can therefore never be
            // set.
            if (null != temps && 2 == temps.length)
            {// 进行赋值
                // Keys are compared case-insensitively and checked in order, and the first match
                // wins. An unknown key falls through every branch. When a key appears twice in the
                // array, the later entry overwrites the earlier one.
                if ("animation-type".equalsIgnoreCase(temps[0]))
                {
                    // animation_type has no default, so it stays null unless the style list sets
                    // it.
                    animation_type = temps[1];
                }
                else if ("animation-alpha-duration".equalsIgnoreCase(temps[0]))
                {
                    // Example: 'animation-alpha-duration:800' replaces the default "500" with the
                    // string "800". Nothing checks that the value is a number.
                    animation_alpha_duration = temps[1];
                }
                else if ("animation-alpha-from".equalsIgnoreCase(temps[0]))
                {
                    animation_alpha_from = temps[1];
                }
                else if ("animation-alpha-to".equalsIgnoreCase(temps[0]))
                {
                    animation_alpha_to = temps[1];
                }
                else if ("animation-translate-duration"
                        .equalsIgnoreCase(temps[0]))
                {
                    animation_translate_duration = temps[1];
                }
                else if ("animation-translate-x-from".equalsIgnoreCase(temps[0]))
                {
                    animation_translate_x_from = temps[1];
                }
                else if ("animation-translate-x-to".equalsIgnoreCase(temps[0]))
                {
                    animation_translate_x_to = temps[1];
                }
                else if ("animation-translate-y-from".equalsIgnoreCase(temps[0]))
                {
                    animation_translate_y_from = temps[1];
                }
                else if ("animation-translate-y-to".equalsIgnoreCase(temps[0]))
                {
                    animation_translate_y_to = temps[1];
                }
                else if ("animation-scale-duration".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_duration =  temps[1];
                }
                else if ("animation-scale-x-from".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_x_from = temps[1];
                }
                else if ("animation-scale-x-to".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_x_to = temps[1];
                }
                else if ("animation-scale-y-from".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_y_from = temps[1];
                }
                else if ("animation-scale-y-to".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_y_to = temps[1];
                }
                else if ("animation-scale-center-x".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_center_x = temps[1];
                }
                else if ("animation-scale-center-y".equalsIgnoreCase(temps[0]))
                {
                    animation_scale_center_y = temps[1];
                }
                else if ("animation-rotate-duration".equalsIgnoreCase(temps[0]))
                {
                    animation_rotate_duration =  temps[1];
                }
                else if ("animation-rotate-degrees-from".equalsIgnoreCase(temps[0]))
                {
                    animation_rotate_degrees_from = temps[1];
                }
                else if ("animation-rotate-degrees-to".equalsIgnoreCase(temps[0]))
                {
                    animation_rotate_degrees_to = temps[1];
                }
                else if ("animation-rotate-center-x".equalsIgnoreCase(temps[0]))
                {
                    animation_rotate_center_x = temps[1];
                }
                else if ("animation-rotate-center-y".equalsIgnoreCase(temps[0]))
                {
                    animation_rotate_center_y = temps[1];
                }
                else if ("animation-flipPage-duration".equalsIgnoreCase(temps[0]))
                {
                    // The mixed-case spelling of the key does not matter, so
                    // 'animation-flippage-duration' matches as well.
                    animation_flipPage_duration = temps[1];
                }
                else if ("animation-flipPage-direction".equalsIgnoreCase(temps[0]))
                {
                    // The direction is stored as given and is not compared with "rightToLeft" or
                    // any other value.
                    animation_flipPage_direction = temps[1];
                }
            }
        }
    }
}
