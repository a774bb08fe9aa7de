package com.pritatec.touch.dialog;

/**
 * Runs the indicator setup steps in this order, then refreshes springView once they are all done.
 */
class IndicatorStartTask implements Runnable {
    final SpringIndicator indicator;

    IndicatorStartTask(SpringIndicator springindicator)
    {
        indicator = springindicator;
    }

    @Override
    public void run()
    {
        indicator.initTabs();
        indicator.initIndicator();
        indicator.updateSelection();
        indicator.springView.refresh();
    }
}
