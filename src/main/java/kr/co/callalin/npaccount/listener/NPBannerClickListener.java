package kr.co.callalin.npaccount.listener;

/** Hears when a banner of the community view is clicked. */
public interface NPBannerClickListener {
    void onClickBanner(String link);
}
