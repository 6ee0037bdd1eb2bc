/*
 * Builds an Intent for the system chooser from explicitly targeted intents plus resolved
 * activities. queryShareTargets wraps both sources in ShareTarget objects, sorts them by label and
 * sets groupLabel for entries whose labels collide. buildChooser then uses the last target as the
 * chooser's main intent and passes the remaining targets as initial intents. createChooserIntent
 * runs the two in that order.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class IntentChooser {
	
    public static Intent createChooserIntent(Context context, Intent originalIntent, List<ResolveInfo> otherSupportingActivities, Parcelable[] specificTargetedIntents, CharSequence title) {

        List<ShareTarget> targets = queryShareTargets(context, originalIntent, otherSupportingActivities, specificTargetedIntents);
        return buildChooser(context, targets, title);
    }

    /**
     * Requires a non-empty list and removes entries from it. With exactly one target, that
     * target's explicit intent is returned and no chooser is shown.
     */
    public static Intent buildChooser(Context context, List<ShareTarget> targets, CharSequence title) {

        Intent intent;
        if (targets.size() == 1) {
            ShareTarget onlyTarget = targets.get(0);
            Intent onlyIntent = onlyTarget.resolveIntent();
            intent = onlyIntent;
        }
        else {
            // After the label sort, the last entry is the one with the greatest label.
            ShareTarget mainTarget = targets.remove(targets.size() - 1);
            Intent mainIntent = mainTarget.resolveIntent();
            String mainPackageName = mainIntent.getComponent().getPackageName();
            // Swapping the explicit component for a package restriction lets the chooser list that
            // package's matching activities.
            mainIntent.setComponent(null);
            mainIntent.setPackage(mainPackageName);
            
            // Iterates backwards so that each removal does not shift entries not yet visited; this
            // drops other targets from the main package, which the chooser already covers.
            for (int i = targets.size(); --i >= 0; ) {
                String packageName = targets.get(i).resolveInfo.activityInfo.applicationInfo.packageName;
                if(mainPackageName.equals(packageName)) {
                    targets.remove(i);
                }
            }

            intent = Intent.createChooser(mainIntent, title);
            
            if(targets.size() > 0) {
                Parcelable[] array = new Parcelable[targets.size()];
                // Keeps the array in the same order as the remaining sorted targets.
                for (int i = array.length; --i >= 0; ) {
                    ShareTarget target = targets.get(i);
                    Intent actionIntent = target.resolveIntent();
                    array[i] = actionIntent;
                }
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);
            }
        }
        return intent;
    }

    /**
     * Needs at least one target in total, since targets.get(0) is read after sorting.
     */
    public static List<ShareTarget> queryShareTargets(Context context, Intent originalIntent, List<ResolveInfo> otherSupportingActivities, Parcelable[] specificTargetedIntents) {

        List<ShareTarget> targets = new ArrayList<ShareTarget>();

        PackageManager pm = context.getPackageManager();

        Intent targetedShare = null;
        if(specificTargetedIntents != null) {
            for(Parcelable p : specificTargetedIntents) {
                if(p instanceof Intent) {
                    targetedShare = (Intent) p;
                    // Targeted intents that resolve to no activity are skipped. For a
                    // LabeledIntent, its source package, label and icon are copied into a new
                    // ResolveInfo so the entry shows under that custom label.
                    ActivityInfo ai = targetedShare.resolveActivityInfo(pm, 0);
                    if (ai == null) {
                        continue;
                    }
                    ResolveInfo r = new ResolveInfo();
                    r.activityInfo = ai;
                    if(p instanceof LabeledIntent) {
                        LabeledIntent li = (LabeledIntent) targetedShare;
                        r.resolvePackageName = li.getSourcePackage();
                        r.labelRes = li.getLabelResource();
                        r.nonLocalizedLabel = li.getNonLocalizedLabel();
                        r.icon = li.getIconResource();
                    }
                    targets.add(new ShareTarget(pm, r, targetedShare));
                }
            }
        }

        ResolveInfo other0 = null;

        // Takes only the leading run of activities whose priority and isDefault match the first
        // entry; the first mismatch ends the loop and later entries are dropped.
        for (ResolveInfo r : otherSupportingActivities) {
            if (null == other0) {
                other0 = r;
            }
            else {
                if (other0.priority != r.priority || other0.isDefault != r.isDefault) {
                    break;
                }
            }
            targets.add(new ShareTarget(pm, r, originalIntent));
        }

        Collections.sort(targets); // label sort

        ShareTarget lastMain = targets.get(0);
        int mainStartIndex = 0;
        boolean mainDup = false;
        int index = 0;
        HashSet<CharSequence> seenMainPackageLabels = new HashSet<CharSequence>();
        seenMainPackageLabels.add(lastMain.groupLabel);
        // Walks the sorted list one run of equal labels at a time, with si == null marking the
        // end. A run of one clears groupLabel. In a longer run, groupLabel stays as the app label
        // unless two members share an app label or one has none; in that case every member gets
        // its package name. Example: two "Send" entries from apps A and B keep A and B, while two
        // from A both switch to package names.
        while(true) {
            index++;
            ShareTarget si;
            if (targets.size() == index) {
                si = null;
            }
            else {
                si = targets.get(index);
            }
            if (si == null || lastMain.compareLabels(si) != 0) {
                int diff = index - mainStartIndex;
                if (diff == 1) {
                    lastMain.groupLabel = null;
                }
                else {
                    if(mainDup) {
                        for (int i = mainStartIndex; i < index; ++i) {
                            ShareTarget sti = targets.get(i);
                            sti.groupLabel = sti.resolveInfo.activityInfo.packageName;
                        }
                        mainDup = false;
                    }
                }
                if (null == si) {
                    break;
                }

                // Starts a fresh set of seen app labels for the next run.
                seenMainPackageLabels.clear();
                seenMainPackageLabels.add(si.groupLabel);

                lastMain = si;
                mainStartIndex = index;
            }
            else {
                if (si.groupLabel == null || seenMainPackageLabels.contains(si.groupLabel)) {
                    mainDup = true;
                }
                if (!mainDup) {
                    seenMainPackageLabels.add(si.groupLabel);
                }
            }
        }

        return targets;
    }

    /**
     * Orders targets by their activity label through compareLabels, using the raw Comparable type.
     */
    public static final class ShareTarget implements Comparable {

        ResolveInfo resolveInfo;
        CharSequence groupLabel;
        Intent intent;
        String label;

        @Override
        public int compareTo(Object another) {
            return compareLabels((ShareTarget) another);
        }

        /**
         * label comes from the activity's resolved label and groupLabel from its application's
         * label.
         */
        ShareTarget(PackageManager pm, ResolveInfo info, Intent mainIntent) {
            resolveInfo = info;
            intent = mainIntent;
            label = resolveInfo.loadLabel(pm).toString();
            if (label == null) {
                label = resolveInfo.activityInfo.packageName;
            }
            groupLabel = resolveInfo.activityInfo.applicationInfo.loadLabel(pm);
        }

        public int compareLabels(ShareTarget other) {
        	return label.compareTo(other.label);
        }

        /**
         * Replaces the stored intent with a copy that names this activity explicitly and returns
         * that same instance. Later changes by the caller, such as buildChooser clearing the
         * component, therefore also apply to this target's intent.
         */
        public Intent resolveIntent() {
            intent = new Intent(intent);
            ActivityInfo ai = resolveInfo.activityInfo;
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            return intent;
        }
    }
}
