/*
 * Runs JSMainActivity under Robolectric with Engine's shadow app. It goes through the lifecycle,
 * sets up the surface and runs five frames, then prints the arguments of the first recorded
 * nativeInit and the view tree of the window and of every dialog shown. The "land" qualifier gives
 * the run a landscape configuration.
 */
package com.zennobex.android.IG2Platform;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennobex.android.jgxcore.Engine;
import com.zennobex.android.jgxcore.JNIApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches JSMainActivity under Robolectric, does the device's part (the lifecycle, the
 * GL surface, a few frames) and prints what a person would see. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = {Engine.ShadowApp.class})
public class Launcher {
    @Test
    public void start() throws Exception {
        ActivityController<JSMainActivity> controller = Engine.launch();
        JNIApp app = Engine.surface(controller);
        for (int i = 0; i < 5; i++) {
            Engine.frame(app);
        }
        System.out.println("Engine started at " + Engine.of("nativeInit").get(0) + " (width, height, 2 = landscape)");
        System.out.println("Screen:");
        print(controller.get().getWindow().getDecorView(), "  ");
        // getShownDialogs also lists dialogs that have since closed; those are labelled as closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog shown" + (dialog.isShowing() ? "" : ", since closed") + ":");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                // Prints the resource entry name of the id; an id with no resource entry is
                // printed as a number instead.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " #" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // Each line holds the indent, the class, an optional #id and quoted text, then the width x
        // height, such as "  TextView #title "Hi" 200x40".
        System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
