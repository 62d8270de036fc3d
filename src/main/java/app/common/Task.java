package app.common;

import android.graphics.Bitmap;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

import app.concurrent.TaskExecutor;

/**
 * The project's base of callbacks and tasks: subclasses override the members they need.
 * work() runs off the main thread once execute() starts it, and onDone() gets its result on the main
 * thread.
 */
public class Task {

    // a result handed to a callback
    public void onResult(Object result) {
    }

    // transforms a loaded bitmap off the main thread
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }

    // the transformed bitmap, on the main thread
    public void onBitmap(Bitmap bitmap) {
    }

    // the task's work, off the main thread
    public Object work() throws Exception {
        return null;
    }

    // the result of work(), on the main thread
    public void onDone(Object result) {
    }

    // download progress; true cancels
    public boolean onProgress(int done, int total) {
        return false;
    }

    // runs work() in the background and hands its result to onDone() on the main thread; a failure
    // is logged and onDone() is skipped
    public final void execute() {
        final TaskExecutor executor = AppConfig.instance.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = work();
                } catch (Throwable e) {
                    Log.e("Task", "task failed", e);
                    return;
                }
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                        onDone(result);
                    }
                });
            }
        });
    }

    // first child element named tag
    public static Element firstChild(Element parent, String tag) {
        ArrayList<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    // all child elements named tag
    public static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) list.add((Element) node);
        }
        return list;
    }

    // the element's text, trimmed
    public static String text(Element element) {
        return element.getTextContent().trim();
    }
}
