package com.pritatec.touch.dialog;

import android.appwidget.AppWidgetProviderInfo;

import java.util.Comparator;

/**
 * Sorts widgets by label using the shared collator. Labels that compare equal return 0, with no
 * tie-break.
 */
class WidgetLabelComparator
        implements Comparator
{

    WidgetLabelComparator()
    {
    }

    public final int compareWidgetLabels(AppWidgetProviderInfo appwidgetproviderinfo, AppWidgetProviderInfo appwidgetproviderinfo1)
    {
        return LauncherModel.sCollator.compare(appwidgetproviderinfo.label.toString(), appwidgetproviderinfo1.label.toString());
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareWidgetLabels((AppWidgetProviderInfo)obj, (AppWidgetProviderInfo)obj1);
    }
}
