package com.pritatec.touch.ui;

class ReorderAnimatorListener extends com.b.a.b {

    final DragGridView owner;

    ReorderAnimatorListener(DragGridView gridView) {
        this.owner = gridView;
    }

    @Override
    public void a(com.b.a.a cannotPressItemAnimator) {
        owner.reorderEnabled = false;
    }

    @Override
    public void c(com.b.a.a cannotPressItemAnimator) {
        owner.reorderEnabled = true;
    }
}
