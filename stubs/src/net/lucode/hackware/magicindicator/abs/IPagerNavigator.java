// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), which no registry serves.
package net.lucode.hackware.magicindicator.abs;

/** The view inside a {@link net.lucode.hackware.magicindicator.MagicIndicator}; gets the pager's events. */
public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
