/*
 * Calls syncVolumes on the tools activity it was built with whenever it is run.
 */
package com.pritatec.touch.activity;

class ToolsViewRunnable implements Runnable {

    final ToolsViewActivity activity;

    ToolsViewRunnable(ToolsViewActivity toolsViewActivity) {
        activity = toolsViewActivity;
    }

    public void run() {
        this.activity.syncVolumes();
    }
}
