package app.ui.adapter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.quavivel.relaxsounds.model.SoundGroup;

import app.ui.fragment.GroupSoundsFragment;

import app.util.CollectionUtils;

import java.util.List;

public class SoundPagerAdapter extends FragmentPagerAdapter {
    private List sounds;
    /**
     * Setting this does not notify the adapter. Only fragments built by getItem afterwards receive
     * the new value.
     */
    private boolean includeHidden = false;
    private final String selectedId;

    public SoundPagerAdapter(FragmentManager fragmentManager, String str) {
        super(fragmentManager);
        this.selectedId = str;
    }

    private static Boolean isVisible(SoundGroup group) {
        return !group.isHidden();
    }

    @Override
    public int getCount() {
        List list = sounds;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return super.getPageTitle(i);
    }

    @Override
    public Fragment getItem(int i) {
        if (getCount() == 0) {
            // With no groups, a placeholder fragment with a null id is returned.
            return GroupSoundsFragment.newInstance(null, false, false);
        }
        SoundGroup sound = getSound(i);
        String id = sound.getId();
        // Only the page whose id equals selectedId is marked. A null selectedId marks none.
        boolean z = selectedId != null && selectedId.equals(id);
        return GroupSoundsFragment.newInstance(id, z, includeHidden);
    }

    public SoundGroup getSound(int i) {
        return (SoundGroup) sounds.get(i);
    }

    public void setIncludeHidden(boolean z) {
        includeHidden = z;
    }

    public void setSounds(List list) {
        List list2 = null;
        // A null list leaves sounds null, and getCount then reports 0.
        if (list != null) {
            list2 = CollectionUtils.filter(list, item -> isVisible((SoundGroup) item));
        }
        sounds = list2;
        notifyDataSetChanged();
    }
}
