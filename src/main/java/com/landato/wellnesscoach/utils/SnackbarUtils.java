/*
 * Restyles a Material Snackbar's view. styleSnackbar applies the colors, the line limit and the
 * action text style. It finds the message and action views with a depth-first type search and,
 * when that finds nothing, with the Material library's snackbar_text and snackbar_action ids.
 */
package com.landato.wellnesscoach.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    /**
     * A zero color or resource and a maxLines of 0 or less leave that property unchanged; the
     * resource is applied after the color, so it replaces it. Any exception is printed and styling
     * stops there.
     */
    public static void styleSnackbar(Snackbar snackbar,
                                     int backgroundColor,
                                     int textColor,
                                     int actionTextColor,
                                     int maxLines,
                                     int backgroundResId) {
        try {
            View view = snackbar.getView();

            // Set background color
            if (backgroundColor != 0) {
                view.setBackgroundColor(backgroundColor);
            }

            // Set background resource (takes precedence over color)
            if (backgroundResId != 0) {
                view.setBackgroundResource(backgroundResId);
            }

            // Style the message text
            TextView textView = findTextView(view);
            if (textView != null) {
                if (textColor != 0) {
                    textView.setTextColor(textColor);
                }

                if (maxLines > 0) {
                    textView.setMaxLines(maxLines);
                }
            }

            // Style the action button
            Button actionButton = findActionButton(view);
            if (actionButton != null) {
                if (actionTextColor != 0) {
                    actionButton.setTextColor(actionTextColor);
                }

                // All-caps is turned off whenever a button is found, whatever the arguments.
                actionButton.setAllCaps(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method to find text view in snackbar layout
     */
    private static TextView findTextView(View view) {
        // Because Button extends TextView, the type search returns whichever of the two comes
        // first in child order.
        TextView textView = null;

        try {
            // Try standard approach
            textView = findViewByType(view, TextView.class);
        } catch (Exception ignored) {
        }

        // The id lookup runs only when the search found nothing; getIdentifier returns 0 for an
        // unknown name, which is skipped.
        if (textView == null) {
            // Fallback: try to find by ID
            try {
                int id = view.getContext().getResources().getIdentifier(
                        "snackbar_text",
                        "id",
                        "com.google.android.material"
                );

                if (id != 0) {
                    textView = (TextView) view.findViewById(id);
                }
            } catch (Exception ignored) {
            }
        }

        return textView;
    }

    /**
     * Helper method to find action button in snackbar layout
     */
    private static Button findActionButton(View view) {
        // Same two-step lookup as findTextView, with the snackbar_action id as the fallback.
        Button button = null;

        try {
            // Try standard approach
            button = findViewByType(view, Button.class);
        } catch (Exception ignored) {
        }

        if (button == null) {
            // Fallback: try to find by ID
            try {
                int id = view.getContext().getResources().getIdentifier(
                        "snackbar_action",
                        "id",
                        "com.google.android.material"
                );

                if (id != 0) {
                    button = (Button) view.findViewById(id);
                }
            } catch (Exception ignored) {
            }
        }

        return button;
    }

    /**
     * Generic helper to find view by type in view hierarchy
     */
    private static <T extends View> T findViewByType(View view, Class<T> type) {
        // Pre-order depth-first search: the view itself is tested first, then each child subtree
        // in index order, returning the first match or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findViewByType(group.getChildAt(i), type);

                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }
}
