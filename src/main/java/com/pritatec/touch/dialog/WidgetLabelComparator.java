/*
 * Orders AppWidgetProviderInfo entries by label through the shared LauncherModel.sCollator. There
 * is no tie-break, so widgets with labels the collator treats as equal compare as 0.
 */
package com.pritatec.touch.dialog;

import android.appwidget.AppWidgetProviderInfo;

import java.util.Comparator;

class WidgetLabelComparator
        implements Comparator
{

    WidgetLabelComparator()
    {
    }

    public final int compareWidgetLabels(AppWidgetProviderInfo first, AppWidgetProviderInfo second)
    {
        return LauncherModel.sCollator.compare(first.label.toString(), second.label.toString());
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareWidgetLabels((AppWidgetProviderInfo)lhs, (AppWidgetProviderInfo)rhs);
    }
}
