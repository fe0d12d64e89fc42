package at.privatra.sdk.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment pager adapter that keeps the fragments it instantiates, so the fragment of a page can
 * be reached by its position.
 */
public abstract class CardPagerBase<T extends Fragment> extends FragmentStatePagerAdapter {

    private final SparseArray<T> registeredFragments = new SparseArray<>();

    public CardPagerBase(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same fragment may be restored rather than newly created; either way it is kept by
        // its position.
        T fragment = (T) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The fragment is unregistered before it is destroyed, so getRegisteredFragment never
        // returns a destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Every notifyDataSetChanged builds the pages again, so they show the cards as they are now
     * (their barcodes, their order, added and removed cards).
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // This makes the ViewPager recreate every instantiated page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * @return the fragment shown at the given position, or null if it is not instantiated
     */
    public T getRegisteredFragment(int position) {
        // Only pages within the pager's offscreen limit are instantiated; others give null.
        return registeredFragments.get(position);
    }
}
