/*
 * Loads the station categories in the background, then builds the category list for the panel.
 * doInBackground requests the app info for the given locale, appends each entry of its tags array
 * to the session, and then logs in. onPostExecute reads those same session tags to fill the panel.
 * The list starts with favorites, local and not_local, then has one entry per main tag, and ends
 * with genres. It then selects either a default category or the last one used.
 */
package app.radio;

import android.widget.ListView;

import app.adapter.CategoryAdapter;
import app.common.BackgroundTask;
import app.common.TextUtils2;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model.Tag;
import app.player2.BrowsePanel;
import app.player2.ListItemClickListener;
import app.selector.SelectorItem;
import app.util.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import xtvapps.radiox.android.R;

public final class CategoryLoadTask extends BackgroundTask {

    public final RadioActivity activity;
    public final String locale;

    @Override
    public final void doInBackground() throws IOException {
        RadioSession session = this.activity.api;
        StringBuilder uri = new StringBuilder(session.baseUrl);
        uri.append("services/getAppInfo.php?locale={locale}".replace("{locale}", locale));
        String resultJson = new String(HttpClient.get(uri.toString())).trim();
        JsonObject result = new JsonObject(resultJson);
        JsonArray tags = result.getJsonArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            JsonObject tagJson = tags.getJsonObject(i);
            Tag tag = new Tag();
            tag.id = tagJson.getString("id");
            tag.name = tagJson.getString("name");
            // Any nonzero main value marks the tag for the top-level list. Zero keeps it out of
            // the rows built in onPostExecute.
            tag.main = tagJson.getInt("main") != 0;
            session.tags.add(tag);
        }
        activity.api.login();
    }

    @Override
    public final void onPostExecute() {
        activity.setMode(RadioActivity.APP_STATE_LIST);

        ArrayList<Tag> categories = activity.api.tags;
        BrowsePanel panel = this.activity.listPanel;

        // The panel keeps the full tag list, including non-main tags, while only main tags get
        // their own row below.
        panel.genres = categories;
        ArrayList<SelectorItem> list = new ArrayList<>();
        list.add(new SelectorItem("favorites", panel.getString(R.string.cat_favorites)));
        list.add(new SelectorItem("local", panel.getString(R.string.cat_local)));
        list.add(new SelectorItem("not_local", panel.getString(R.string.cat_not_local)));
        for (Tag tag : categories) {
            if (!tag.main) {
                continue;
            }
            // The tag: prefix lets a row value carry the tag id, so a tag with id 7 becomes the
            // value tag:7.
            list.add(new SelectorItem("tag:" + tag.id, tag.name));
        }
        list.add(new SelectorItem("genres", panel.getString(R.string.cat_genres)));

        (panel.categoriesList = (ListView) panel.findView(R.id.lstCategories)).setAdapter(new CategoryAdapter(panel.activity, list, 0));
        panel.categoriesList.setOnItemClickListener(new ListItemClickListener(panel));

        if (TextUtils2.isEmpty(this.activity.lastCategoryType)) {
            boolean hasFavorites = !activity.api.favorites.isEmpty();
            // favorites come first when there are any, otherwise the next category
            int defPos = hasFavorites ? 0 : 1;

            // With no favorites, position 1 is the local entry, because rows 0 and 1 are always
            // favorites and local.
            panel.categoriesList.setSelection(defPos);
            SelectorItem item = (SelectorItem) panel.categoriesList.getAdapter().getItem(defPos);
            panel.selectCategory(item.value);
        } else {
            activity.pendingRestore = true;
            activity.listPanel.selectCategory(activity.lastCategoryType);
        }
    }

    public CategoryLoadTask(RadioActivity activity, String locale) {
        this.activity = activity;
        this.locale = locale;
    }
}
