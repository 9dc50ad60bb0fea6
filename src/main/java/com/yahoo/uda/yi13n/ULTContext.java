package com.yahoo.uda.yi13n;

/**
 * The page parameters, link views and click info that go with one event.
 */
public class ULTContext {

    public PageParams pp;
    public LinkViews lv;
    public ClickInfo ci;

    public ULTContext() {
        this(new PageParams(), null, null);
    }

    public ULTContext(PageParams pp, LinkViews lv, ClickInfo ci) {
        this.pp = pp;
        this.lv = lv;
        this.ci = ci;
    }

    public int sizeInBytes() {
        int size = pp.sizeInBytes() + (ci == null ? 0 : ci.sizeInBytes());
        if (lv != null) {
            for (LinkView view : lv) {
                size += view.sizeInBytes();
            }
        }
        return size;
    }
}
