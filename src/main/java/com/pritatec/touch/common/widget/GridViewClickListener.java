/*
 * Forwards each click on the view it is set on to startLoading on the XGridView passed to its
 * constructor.
 */
package com.pritatec.touch.common.widget;

import android.view.View;

class GridViewClickListener implements View.OnClickListener {

    final XGridView gridView;

    GridViewClickListener(XGridView gridView) {
        this.gridView = gridView;
    }

    public void onClick(View v) {
        gridView.startLoading();
    }

}
