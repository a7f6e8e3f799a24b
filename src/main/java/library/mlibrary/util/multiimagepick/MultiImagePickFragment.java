/*
 * Shows the device's pictures in a three-column grid and lets the user pick up to MAX_COUNT of
 * them. After creation a LoadTask queries MediaStore off the main thread, groups the pictures into
 * Folders by parent directory behind a catch-all folder, and shows the catch-all folder's
 * pictures. showPhotos switches the grid to another folder, and a tap on a cell goes through
 * toggle, which updates the shared mSelected list and tells the Listener. Selection is matched by
 * path through Image.equals, so pictures preset by setDefaults show as checked once loaded.
 */
package library.mlibrary.util.multiimagepick;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brivania.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import library.mlibrary.base.AbsBaseFragment;
import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.inject.InjectUtil;

/** Grid of the device's pictures from MediaStore, grouped into folders ("全部图片" first), with up to 9 selected. */
public class MultiImagePickFragment extends AbsBaseFragment {
    /**
     * Upper bound of mSelected when a picture is added through toggle.
     */
    private static final int MAX_COUNT = 9;

    @Inject(R.id.rv_image)
    private RecyclerView rv_image;

    /**
     * Selected pictures in the order they were picked; the same list is passed to every Listener
     * call, so a listener that keeps it sees later changes.
     */
    private final ArrayList<Image> mSelected = new ArrayList<>();
    /**
     * Pictures of the folder on screen; it is the Folder's own list, not a copy, and stays empty
     * until loading ends.
     */
    private ArrayList<Image> mImages = new ArrayList<>();
    private Adapter mAdapter;
    private Listener mListener;
    /**
     * Bottom space in dp, kept so applyBottom can apply it once the grid exists.
     */
    private int mBottomHight;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_multiimagepick);
    }

    @Override
    protected void initViews() {
        rv_image.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new Adapter();
        rv_image.setAdapter(mAdapter);
        // Lets the last rows scroll through the bottom padding instead of stopping above it.
        rv_image.setClipToPadding(false);
        // Applies a bottom space that was set before the views existed.
        applyBottom();
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Loading starts only after initViews has created mAdapter, which onPostExecute notifies.
        new LoadTask().execute();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Space in dp kept free under the grid. */
    public void setBottomHight(int dp) {
        mBottomHight = dp;
        applyBottom();
    }

    private void applyBottom() {
        // setBottomHight can run before the grid is injected; the stored value is applied later by
        // initViews.
        if (rv_image != null) {
            rv_image.setPadding(0, 0, 0, CommonUtil.dip2px(mBottomHight, getActivity()));
        }
    }

    /** Paths selected beforehand; they count as selected. */
    public void setDefaults(ArrayList<String> paths) {
        // Replaces the selection rather than adding to it; each path becomes an Image so contains
        // and remove match the loaded pictures by path.
        mSelected.clear();
        for (String path : paths) {
            mSelected.add(new Image(path));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    public void showPhotos(Folder folder) {
        // The grid reads this folder's list directly from now on.
        mImages = folder.getImages();
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onFolderSelected(folder, mImages);
        }
    }

    private void toggle(Image image) {
        // Removal is tried first, so a selected picture can still be unselected when MAX_COUNT is
        // reached.
        if (mSelected.remove(image)) {
            if (mListener != null) {
                mListener.onRemove(mSelected, mSelected.size(), image);
            }
        } else if (mSelected.size() >= MAX_COUNT) {
            // With MAX_COUNT pictures already selected the tap is refused with a toast and the
            // grid is not refreshed.
            showToastShort("最多选择" + MAX_COUNT + "张图片");
            return;
        } else {
            mSelected.add(image);
            if (mListener != null) {
                mListener.onSelected(mSelected, mSelected.size(), image);
            }
        }
        // Rebinds every cell so each checkbox reflects mSelected again.
        mAdapter.notifyDataSetChanged();
    }

    /** Reads the pictures newest first and groups them by directory. */
    private class LoadTask extends AsyncTask<Void, Void, ArrayList<Folder>> {
        /**
         * Taken when the task is constructed in afterOnCreate, on that thread, not inside
         * doInBackground.
         */
        private final ContentResolver mResolver = getActivity().getContentResolver();

        @Override
        protected ArrayList<Folder> doInBackground(Void... params) {
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED};
            Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            Folder all = new Folder("全部图片");
            LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows without a path, or whose file is no longer on disk, are skipped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    Image image = new Image(path);
                    // The same Image object goes into the catch-all folder and into its
                    // directory's folder.
                    all.getImages().add(image);
                    File dir = new File(path).getParentFile();
                    // Keyed by the full directory path, so two directories with the same name stay
                    // apart even though their Folders share a name; LinkedHashMap keeps folders in
                    // order of their newest picture.
                    Folder folder = folders.get(dir.getAbsolutePath());
                    if (folder == null) {
                        folder = new Folder(dir.getName());
                        folders.put(dir.getAbsolutePath(), folder);
                    }
                    folder.getImages().add(image);
                }
                cursor.close();
            }
            // The catch-all folder is always first; with no readable pictures the list holds only
            // that empty folder.
            ArrayList<Folder> result = new ArrayList<>();
            result.add(all);
            result.addAll(folders.values());
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Folder> folders) {
            // Index 0 is the catch-all folder that doInBackground placed first.
            mImages = folders.get(0).getImages();
            mAdapter.notifyDataSetChanged();
            if (mListener != null) {
                mListener.onFinishLoad(folders, mImages);
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @Inject(R.id.iv_image)
        private ImageView iv_image;
        @Inject(R.id.cb_select)
        private CheckBox cb_select;

        Holder(View itemView) {
            super(itemView);
            // Fills iv_image and cb_select from the inflated cell.
            InjectUtil.inject(this, itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiimagepick, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Image image = mImages.get(position);
            // Glide.with(fragment) ties the load to this fragment's lifecycle; centerCrop fills
            // the ImageView bounds.
            Glide.with(MultiImagePickFragment.this).load(new File(image.getPath())).centerCrop().into(holder.iv_image);
            // Set on every bind because a recycled holder still shows the checkbox state of its
            // previous picture.
            holder.cb_select.setChecked(mSelected.contains(image));
            // The whole cell takes the tap and routes it to toggle with the picture bound here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }

    /**
     * Selection callbacks carry the live selection list and its size after the change.
     */
    public interface Listener {
        void onFolderSelected(Folder folder, ArrayList<Image> images);

        void onSelected(ArrayList<Image> selected, int selectedCount, Image image);

        void onRemove(ArrayList<Image> selected, int selectedCount, Image image);

        void onFinishLoad(ArrayList<Folder> folders, ArrayList<Image> allImages);
    }
}
