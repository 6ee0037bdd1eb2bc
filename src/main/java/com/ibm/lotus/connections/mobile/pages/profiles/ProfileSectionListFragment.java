package com.ibm.lotus.connections.mobile.pages.profiles;

/**
 * Profile summary box for a section of people (followers, following): the count comes from the
 * page metadata like any info box, and the section title is the line shown under it.
 */
public abstract class ProfileSectionListFragment extends ProfileInfoFragment {

    @Override
    protected int getSubtitleResId() {
        return getTitleResId();
    }
}
