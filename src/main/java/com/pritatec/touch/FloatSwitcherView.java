/*
 * Keeps the state of a floating switcher icon that can hold two pending intents, set by bindWeixin
 * and bindQq, and sets the icon's background from that state. The drawable depends on which are
 * bound, on showWeixin when both are, and on docked. When docked, the side is judged by
 * FloatWindowManager.isLeftSide on the stored startX. Sizes and window updates come from the
 * shared FloatWindowManager instance, and SwitcherTouchListener changes docked and the bound flags
 * from touch triggers.
 */
package com.pritatec.touch;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pritatec.touch.delay.ShortDelayTrigger;
import com.pritatec.touch.theme.plugin.ThemeManager;

public class FloatSwitcherView {
    View containerView;
    Context context;
    private View iconView;
    /**
     * When both intents are bound, true shows the weixin background and false the qq one; each
     * bind call sets it, so the last-bound one is shown.
     */
    public boolean showWeixin;
    public boolean dragging;
    public PendingIntent weixinIntent;
    public PendingIntent qqIntent;
    public boolean locked = false;
    boolean hasWeixin;
    boolean hasQq;
    /**
     * True after SwitcherTouchListener snaps the window to an edge; it makes the background
     * helpers choose the edge drawables over the plain switcher ones.
     */
    boolean docked;
    FloatWindowManager floatWindow;

    public FloatSwitcherView(final Context context, final View view) {
        this.containerView = view;
        this.context = context;
        iconView = containerView.findViewById(R.id.swithcer_icon);
        floatWindow = FloatWindowManager.getInstance(this.context);
    }

    /**
     * Whether has any notification
     */
    public boolean hasAnyIcon() {
        return hasWeixin || hasQq;
    }

    public boolean hasBothIcons() {
        return hasWeixin && hasQq;
    }


    /**
     * Clears qq first, then weixin; since hasQq is already false by then, clearWeixin ends on the
     * default icon.
     */
    public void refresh() {
        clearQq();
        clearWeixin();
    }

    /**
     * With nothing bound it uses the undocked themed icon whatever docked is. expandedMode sizes
     * the icon to the press size, otherwise to the icon size, both read from dimension resources.
     */
    public void updateIcon(final boolean expandedMode) {
        if (hasWeixin || hasQq) {
            if (hasWeixin && hasQq) {
                if (showWeixin) {
                    showWeixinBackground();
                } else {
                    showQqBackground();
                }
            } else if (hasWeixin) {
                showWeixinBackground();
            } else if (hasQq) {
                showQqBackground();
            }
        } else {
            iconView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable(R.drawable.mili_float_icon));
        }

        if (expandedMode) {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(floatWindow.getPressSize(), floatWindow.getPressSize()));
        } else {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(floatWindow.getIconSize(), floatWindow.getIconSize()));
        }
    }


    public void clearWeixin() {
        hasWeixin = false;
        if (hasQq) {
            showQqBackground();
        } else {
            showDefaultIcon();
        }
    }

    public void clearQq() {
        hasQq = false;
        if (hasWeixin) {
            showWeixinBackground();
        } else {
            showDefaultIcon();
        }
    }


    /**
     * The edge drawables are mirrored: a window judged on the left half gets float_right_weixin.
     * These come straight from resources, while the default icon goes through ThemeManager.
     */
    public void showWeixinBackground() {
        if(docked) {
            if(floatWindow.isLeftSide(floatWindow.getStartX())) {
                iconView.setBackgroundResource(R.drawable.float_right_weixin);
            } else {
                iconView.setBackgroundResource(R.drawable.float_left_weixin);
            }
        } else {
            iconView.setBackgroundResource(R.drawable.switcher_weixin);
        }

    }


    public void showQqBackground() {
        if(docked) {
            if(floatWindow.isLeftSide(floatWindow.getStartX())) {
                iconView.setBackgroundResource(R.drawable.float_right_qq);
            } else {
                iconView.setBackgroundResource(R.drawable.float_left_qq);
            }
        } else {
            iconView.setBackgroundResource(R.drawable.switcher_qq);
        }
    }


    /**
     * The background is drawn before hasWeixin is set; showWeixinBackground does not read
     * hasWeixin, so the order has no effect.
     */
    public void bindWeixin(PendingIntent pi) {
        showWeixin = true;
        showWeixinBackground();
        hasWeixin = true;
        weixinIntent = pi;
    }


    public void bindQq(PendingIntent pi) {
        showWeixin = false;
        showQqBackground();
        hasQq = true;
        qqIntent = pi;
    }


    public void showDefaultIcon() {
        if(docked) {
            if(floatWindow.isLeftSide(floatWindow.getStartX())) {
                setBackgroundRes(R.drawable.mili_float_right);
            } else {
                setBackgroundRes(R.drawable.mili_float_left);
            }

        } else {
            iconView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable(R.drawable.mili_float_icon));
        }
    }

    /**
     * Makes the same choices as updateIcon, but always with themed edge drawables and for the side
     * the caller gives instead of startX.
     */
    final void showIconForSide(boolean leftSide) {
        if (leftSide) {
            if (hasWeixin || hasQq) {
                if (hasWeixin && hasQq) {
                    if (showWeixin) {
                        setBackgroundRes(R.drawable.float_right_weixin);
                    } else {
                        setBackgroundRes(R.drawable.float_right_qq);
                    }
                } else if (hasWeixin) {
                    setBackgroundRes(R.drawable.float_right_weixin);
                } else if (hasQq) {
                    setBackgroundRes(R.drawable.float_right_qq);
                }
            } else {
                setBackgroundRes(R.drawable.mili_float_right);
            }
        } else {
            if (hasWeixin || hasQq) {
                if (hasWeixin && hasQq) {
                    if (showWeixin) {
                        setBackgroundRes(R.drawable.float_left_weixin);
                    } else {
                        setBackgroundRes(R.drawable.float_left_qq);
                    }
                } else if (hasWeixin) {
                    setBackgroundRes(R.drawable.float_left_weixin);
                } else if (hasQq) {
                    setBackgroundRes(R.drawable.float_left_qq);
                }
            } else {
                setBackgroundRes(R.drawable.mili_float_left);
            }
        }

    }

    /**
     * 把浮动悬浮冰还原回标准大小
     */
    public void dock() {
        // Cleared first so the background helpers inside updateIcon pick undocked drawables;
        // updateIcon(true) then gives the icon the press size.
        docked = false;
        updateIcon(true);
        refreshWindow();
    }

    private void refreshWindow() {
        // Only a view added to a window can be updated through the window manager; the window then
        // gets full opacity and the press size as well.
        if (containerView.getParent() != null) {
            floatWindow.setAlpha(1.0f);
            floatWindow.resetSize();
            floatWindow.updateView(containerView);
        }
    }


    private void setBackgroundRes(int id) {
        iconView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable(id));
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isWeixinBound() {
        return hasWeixin;
    }

    public boolean isQqBound() {
        return hasQq;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * containerView is set; it only keeps the reference to this object.
     */
    public ShortDelayTrigger.ShortDelayCallback touchListener = new SwitcherTouchListener(this);
}
