/*
 * Callback for an image tap, given the tapped image's id.
 */
package com.lorbevex.custom;

public interface ImageClickSingleTapUp {

    /**
     * 图像点击事件
     * 
     * @param id
     */
    public void mainImageClick(int id);

}
