/*
 * Keeps a process-wide registry of open activities in a single eagerly created instance. Callers
 * add and remove activities as they appear and go. exit finishes every non-null registered
 * activity, empties the list and then terminates the process.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

    public class ActivityManager {

        private static final ActivityManager _INSTANCE = new ActivityManager();

        private final List<Activity> openedActivities;

        private ActivityManager() {
            super();
            openedActivities = new ArrayList<Activity>();
        }

        public static ActivityManager getInstance() {
            return _INSTANCE;
        }

        public void add(final Activity activity) {
            openedActivities.add(activity);
        }

        public void remove(final Activity activity) {
            openedActivities.remove(activity);
        }

        public boolean contains(final Activity activity) {
            return openedActivities.contains(activity);
        }

        /**
         * Reports whether the activity was registered before removing it; List.remove drops only
         * the first matching entry, so an activity added twice leaves one entry behind.
         */
        public boolean containAndRemove(final Activity activity) {
            boolean result = openedActivities.contains(activity);

            remove(activity);

            return result;
        }

        public void exit() {
            for (final Activity activity : openedActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
            openedActivities.clear();

            System.exit(0);
        }
    }
