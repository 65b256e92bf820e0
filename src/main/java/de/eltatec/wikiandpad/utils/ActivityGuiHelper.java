/*
 * Wraps one Activity to look up its views by id and attach click listeners, either given directly
 * or bound by reflection to a public method named by a string. A set of sub bar view ids, given
 * through setSubBarIds, is shared by hideSubBars, OnClickShowSubBar, onBtnHideSubBars and the save
 * and load methods. Showing a sub bar first hides every id in that set. The save and load methods
 * copy each sub bar's visibility to and from a Bundle, so setSubBarIds must come first. Toasts and
 * a dialog give messages in three levels.
 */
package de.eltatec.wikiandpad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Helper class for the activity to provide GUI functionality
 */
public class ActivityGuiHelper {
    /**
     * Every view lookup goes through this activity, so ids must belong to views in its current
     * layout.
     */
    protected Activity activity;

    /**
     * Null means no sub bars, and then hideSubBars does nothing.
     */
    protected HashSet<Integer> subBarIds = null;

    public ActivityGuiHelper(Activity activity) {
        this.activity = activity;
    }

    public HashSet<Integer> getSubBarIds() {
        return subBarIds;
    }

    public void setSubBarIds(HashSet<Integer> subBarIds) {
        this.subBarIds = subBarIds;
    }

    /**
     * findViewById returns null for an id not in the layout, so the id must exist there.
     */
    public void setOnClickListener(int id, OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    /**
     * Binds a click to the first public method (own or inherited) of the activity with this name
     * and at most one parameter. A method without parameters is called as is; a method with one
     * parameter gets the clicked View. Throws RuntimeException when no such method is found.
     */
    public void setOnClickListener(final int id, final String listenerMethodName) {
        // getMethods gives only public methods, inherited ones included, in no specified order, so
        // with two matching overloads either may be bound.
        for(final Method m: activity.getClass().getMethods()) {
            if (listenerMethodName.equals(m.getName()) && m.getParameterTypes().length <= 1) {
                OnClickListener listener = null;
                if (m.getParameterTypes().length == 0) {
                    listener = new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Anything thrown by the bound method arrives wrapped in
                                // InvocationTargetException and is only printed, so it does not
                                // leave onClick.
                                m.invoke(activity);
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else if (m.getParameterTypes().length == 1) {
                    listener = new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // The clicked View is passed as the single argument.
                                m.invoke(activity, v);
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }

                // Only the first matching method is bound; the return skips the exception below.
                activity.findViewById(id).setOnClickListener(listener);
                return;
            }
        }
        throw new RuntimeException(String.format(
                "Method for ActivityGuiHelper.setOnClickListener not found: %s", listenerMethodName));
    }

    public void hideSubBars() {
        if (subBarIds != null) {
            for(int id: subBarIds) {
                // GONE also removes the view from the layout, so it takes no space.
                activity.findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inner class using the helper's activity and hideSubBars, so it is created through a helper
     * instance.
     */
    public class OnClickShowSubBar implements OnClickListener {
        protected int id;

        public OnClickShowSubBar(int id) {
            this.id = id;
        }

        public void onClick(View v) {
            // Hiding first leaves one sub bar shown: with sub bars A and B and B visible, a click
            // for A makes B GONE and A VISIBLE.
            hideSubBars();
            activity.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * One shared listener that can be attached to several buttons.
     */
    public OnClickListener onBtnHideSubBars = new OnClickListener() {
        public void onClick(View v) {
            hideSubBars();
        }
    };

    public void saveSubBarVisibility(Bundle savedInstanceState) {
        for(int id: subBarIds) {
            // The key is built from the id, for id 42 "viewId42_visibility", and stores the View
            // visibility constant.
            savedInstanceState.putInt("viewId" + id + "_visibility",
                    activity.findViewById(id).getVisibility());
        }
    }

    public void loadSubBarVisibility(Bundle savedInstanceState) {
        for(int id: subBarIds) {
            // A missing key gives GONE, so a Bundle without these keys hides every sub bar.
            activity.findViewById(id).setVisibility(
                    savedInstanceState.getInt("viewId" + id + "_visibility", View.GONE));
        }
    }

    public void alertInfo(String text) {
        // Short toast for plain information; alertProblem uses the long duration.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
    
    public void alertInfo(String formatMessage, String... args) {
            // The cast makes the String array itself the format arguments.
            alertInfo(String.format(formatMessage, (Object[]) args));
    }

    public void alertProblem(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
    
    public void alertProblem(String formatMessage, String... args) {
        alertProblem(String.format(formatMessage, (Object[]) args));
    }

    public void alertError(String text) {
        // The dialog stays until OK is pressed; the null listener makes the button only close it.
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton("OK", null).show();
    }
    
    public void alertError(String formatMessage, String... args) {
        alertError(String.format(formatMessage, (Object[]) args));
    }
}
