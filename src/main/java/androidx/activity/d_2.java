package androidx.activity;

import android.graphics.Bitmap;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

import app.common.AppConfig;
import app.concurrent.TaskExecutor;

/**
 * The project's base of callbacks and tasks: subclasses override the members they need.
 * o() runs off the main thread once j() starts it, and s() gets its result on the main thread.
 */
public class d_2 {

    public d_2() {
    }

    // the kind its callers pass is not used
    public d_2(int kind) {
    }

    // a result handed to a callback
    public void q(Object result) {
    }

    // transforms a loaded bitmap off the main thread
    public Bitmap n(Bitmap bitmap) {
        return bitmap;
    }

    // the transformed bitmap, on the main thread
    public void r(Bitmap bitmap) {
    }

    // the task's work, off the main thread
    public Object o() throws Exception {
        return null;
    }

    // the result of o(), on the main thread
    public void s(Object result) {
    }

    // download progress; true cancels
    public boolean p(int done, int total) {
        return false;
    }

    // runs o() in the background and hands its result to s() on the main thread; a failure is
    // logged and s() is skipped
    public final void j() {
        final TaskExecutor executor = AppConfig.instance.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = o();
                } catch (Throwable e) {
                    Log.e("d_2", "task failed", e);
                    return;
                }
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                        s(result);
                    }
                });
            }
        });
    }

    // first child element named tag
    public static Element k(Element parent, String tag) {
        ArrayList<Element> list = m(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    // all child elements named tag
    public static ArrayList<Element> m(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) list.add((Element) node);
        }
        return list;
    }

    // the element's text, trimmed
    public static String l(Element element) {
        return element.getTextContent().trim();
    }
}
