/*
 * Acts on and reads the SDK's screens through the view tree of FunSdk's current activity. pages
 * picks what a person sees: a showing popup, then the topmost visible child of the content view
 * that isn't a toast. tap, type, slide, sees and shows search those pages' descendants, flattened
 * by all. TextViews are matched by text, and ImageViews by the mImgPath of their tag. tap paces
 * itself and retries under GameRun.settle. Failures throw AssertionError, which
 * ExampleHost.personLine reports.
 */
package com.obterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.milavia.sdk.base.widget.toast.FunToastView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A person's part on the SDK's screens, for the example host and the tests: tap what a view shows,
 * type into a field found by its hint, press back, and read what the screen shows.
 */
public final class Person {

    private Person() {
    }

    /** What a person sees of the SDK over the game: a popup window, then the top page (toasts left out). */
    public static List<View> pages() {
        // Requires FunSdk to have an activity.
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        List<View> pages = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) pages.add(popup.getContentView());
        // Walks down from the topmost child and stops at index 1, so child 0, the game's own
        // surface, is never a page. With only the game showing, the list holds at most the popup.
        for (int i = content.getChildCount() - 1; i > 0; i--) {
            View page = content.getChildAt(i);
            if (!(page instanceof FunToastView) && page.getVisibility() == View.VISIBLE) {
                pages.add(page);
                // Only the topmost page counts, and the pages under it are left out of every
                // search.
                break;
            }
        }
        return pages;
    }

    /**
     * Taps the shown view whose text is (or, failing that, contains) the given text; a link inside a text is
     * tapped as a link. An icon is found by the name of its image (e.g. fp__toolbar_close).
     */
    public static void tap(String text) throws InterruptedException {
        pace();
        View view = null;
        // Retries for up to 3 s of wall clock, settling 50 ms between tries, so a view still being
        // laid out or loaded can appear.
        for (long end = System.currentTimeMillis() + 3000; view == null && System.currentTimeMillis() < end; GameRun.settle(50)) {
            // Tries exact text on a tappable view first, so "OK" picks an "OK" button over an "OK,
            // later" label. Then it tries contained text on a tappable view, then contained text
            // on any view.
            view = find(text, true, true);
            if (view == null) view = find(text, false, true);
            if (view == null) view = find(text, false, false);
        }
        if (view == null) throw new AssertionError("nothing shown reads \"" + text + "\"; shown: " + shows());
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            int at = spanned.toString().indexOf(text);
            // Only links that overlap the first occurrence of the text count. A link elsewhere in
            // the same text is ignored.
            ClickableSpan[] links = at < 0 ? new ClickableSpan[0] : spanned.getSpans(at, at + text.length(), ClickableSpan.class);
            if (links.length > 0) {
                // The link's onClick runs directly, without the TextView's own click.
                links[0].onClick(view);
                return;
            }
        }
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            // A row inside an AdapterView goes through performItemClick, so the list's item
            // listener fires rather than the row's click.
            if (row.getParent() instanceof AdapterView) { // a list's row is tapped through its list
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Otherwise the click goes to the nearest clickable view between this one and its page.
        tapTarget(view).performClick();
    }

    /** A person's pace: the SDK drops taps closer than 600 ms; the screen goes on meanwhile. */
    private static void pace() throws InterruptedException {
        // Each settle(20) is one 20 ms looper step and 5 ms of sleep, so the looper keeps moving
        // across the 650 ms wait.
        for (long end = System.currentTimeMillis() + 650; System.currentTimeMillis() < end; ) GameRun.settle(20);
    }

    /** Types the value into the shown field whose hint is (or contains) the given hint, replacing its text. */
    public static void type(String hint, String value) throws InterruptedException {
        // The first EditText in page order whose hint contains the text wins.
        GameRun.settle(100);
        for (View page : pages()) {
            for (View view : all(page)) {
                // A field without a hint never matches.
                if (view instanceof EditText && view.isShown() && ((EditText) view).getHint() != null
                        && ((EditText) view).getHint().toString().contains(hint)) {
                    // Focus comes first, as a person's tap into the field would give it. setText
                    // then replaces the whole text.
                    view.requestFocus();
                    ((EditText) view).setText(value);
                    return;
                }
            }
        }
        throw new AssertionError("no field with the hint \"" + hint + "\"; shown: " + shows());
    }

    /** Presses the device's back key in the game. */
    public static void back() {
        // Sends a down and then an up, as a single key press delivers. The down can reach
        // ExampleGameActivity.onKeyDown, which offers it to FPX first.
        FunSdk.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        FunSdk.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Whether any shown view reads the given text (or shows an image of that name). */
    public static boolean sees(String text) {
        // A contained match, tappable or not, checked once without waiting.
        return find(text, false, false) != null;
    }

    /** The toast showing now, or null. */
    public static String toast() {
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        // Searches from the top down, skipping child 0, and returns the texts of the topmost
        // toast.
        for (int i = content.getChildCount() - 1; i > 0; i--) {
            if (content.getChildAt(i) instanceof FunToastView) return texts(content.getChildAt(i));
        }
        return null;
    }

    /** What the top page shows: its class and its texts, fields as [hint: text], icons as <image>; and a popup over it. */
    public static String shows() {
        View popup = null;
        for (View page : pages()) {
            // A page whose parent is the content view is the top page. Any page listed before it
            // is the popup, which is remembered and printed after it.
            if (page.getParent() instanceof ViewGroup && ((ViewGroup) page.getParent()).getId() == android.R.id.content) {
                return page.getClass().getSimpleName() + ": " + texts(page) + (popup == null ? "" : " / popup: " + texts(popup));
            }
            popup = page;
        }
        // No page sits on the content view, so only the game shows, perhaps under a popup.
        return "the game" + (popup == null ? "" : " / popup: " + texts(popup));
    }

    /** Solves the captcha shown (a person slides the puzzle; the stand-in takes any answer). */
    public static void slide() {
        for (View page : pages()) {
            for (View view : all(page)) {
                // The first shown captcha view in page order gets its result listener called with
                // a fresh id and true. The SDK then goes on as after a solved slide.
                if (view instanceof SmCaptchaWebView && view.isShown()) {
                    ((SmCaptchaWebView) view).getResultListener().onSuccess("rid-" + System.nanoTime(), true);
                    return;
                }
            }
        }
        throw new AssertionError("no captcha shown; shown: " + shows());
    }

    private static String texts(View page) {
        StringBuilder out = new StringBuilder();
        for (View view : all(page)) {
            // Only clickable images with a known image name appear, as <name>.
            if (view.isShown() && view instanceof ImageView && view.isClickable() && image(view) != null) {
                out.append(out.length() == 0 ? "" : " | ").append("<").append(image(view)).append(">");
            }
            if (view.isShown() && view instanceof SmCaptchaWebView) out.append(out.length() == 0 ? "" : " | ").append("<captcha>");
            if (!view.isShown() || !(view instanceof TextView)) continue;
            TextView tv = (TextView) view;
            // Fields show as [hint: text]. For example, a field hinted Email that holds a@b gives
            // [Email: a@b].
            String text = view instanceof EditText ? "[" + tv.getHint() + ": " + tv.getText() + "]" : tv.getText().toString();
            // Blank texts are skipped, and the rest are joined with " | " in all's order.
            if (!text.trim().isEmpty()) out.append(out.length() == 0 ? "" : " | ").append(text.trim());
        }
        return out.toString();
    }

    /** The view itself or the nearest ancestor that takes taps (the page's backdrop left out). */
    private static View tapTarget(View view) {
        // Climbs from the view and stops at a page root, so the page itself is never the target.
        // pages() is rebuilt at every step.
        for (View v = view; v != null && !pages().contains(v); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return v;
        }
        // With no clickable view below the page, the view itself is returned.
        return view;
    }

    private static View find(String text, boolean exact, boolean tappable) {
        for (View page : pages()) {
            for (View view : all(page)) {
                // With tappable set, a view counts only when tapTarget gives a clickable view for
                // it.
                if (!view.isShown() || (tappable && !tapTarget(view).isClickable())) continue;
                // EditTexts never match, so neither typed text nor hints can be tapped by text.
                // ImageViews match by image name.
                String shown = view instanceof EditText ? null : view instanceof TextView ? ((TextView) view).getText().toString().trim()
                        : view instanceof ImageView ? image(view) : null;
                if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) return view;
            }
        }
        return null;
    }

    /** The file name of the image ImgLoader put into the view (its tag is the request). */
    private static String image(View view) {
        try {
            // getDeclaredField sees only fields declared on the tag's own class. A tag without
            // mImgPath throws NoSuchFieldException and gives null.
            Object request = view.getTag();
            if (request == null) return null;
            Field path = request.getClass().getDeclaredField("mImgPath");
            path.setAccessible(true);
            String name = String.valueOf(path.get(request));
            // Keeps the last path segment and removes ".png", so "img/fp__toolbar_close.png" gives
            // fp__toolbar_close.
            return name.substring(name.lastIndexOf('/') + 1).replace(".png", "");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Breadth first: the list grows while it is walked, so views come out level by level with
        // the root first. Hidden views are included, and callers filter them with isShown.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        return views;
    }
}
