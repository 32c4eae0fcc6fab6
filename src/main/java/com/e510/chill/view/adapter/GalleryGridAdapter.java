/*
 * Shows a user's photos and videos as a grid of square cells, three per row, each sized to a third
 * of the window width. Each photo's URL is built from a gallery base URL plus its file name. A
 * ".mp4" URL gets a still frame pulled from the video and a play overlay; any other URL is loaded
 * as an image. Selection marks come from a list the adapter holds but never changes itself. Taps
 * go to the OnClickItem listener with the photo, so the listener has to update that list and
 * refresh the grid.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder> {

    private static final String WITH_CAMERA_FIELD = "withCameraField";

    /**
     * The cell side is the window width divided by this, so a 1080 px wide window gives 360 px
     * squares.
     */
    private static final int NUM_SQUARES_BY_ROW = 3;

    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and binding once the adapter is notified.
     */
    private ArrayList<UsuarioFotos> userPhotos;

    /**
     * Membership is checked with contains, so UsuarioFotos equality decides which cells show as
     * checked. The setter replaces the whole list rather than merging into it.
     */
    private ArrayList<UsuarioFotos> userPhotosSelecteds;

    private boolean isMyProfile = false;

    private OnClickItem onClickItem;

    private LayoutInflater mInflater;

    private Context context;

    private BaseFragment baseFragment;

    /**
     * The inflater and context are taken once from the fragment here, and later binds use them.
     */
    public GalleryGridAdapter(BaseFragment baseFragment, ArrayList<UsuarioFotos> userPhotos) {

        this.mInflater = LayoutInflater.from(baseFragment.getContext());

        this.userPhotos = userPhotos;
        this.userPhotosSelecteds = new ArrayList<>();
        this.context = baseFragment.getContext();

        this.baseFragment = baseFragment;

    }

    public ArrayList<UsuarioFotos> getUserPhotosSelecteds() {
        return userPhotosSelecteds;
    }

    public void setUserPhotosSelecteds(ArrayList<UsuarioFotos> userPhotosSelecteds) {
        this.userPhotosSelecteds = userPhotosSelecteds;
    }

    public void setMyProfile(boolean myProfile) {
        isMyProfile = myProfile;
    }

    public boolean isMyProfile() {
        return isMyProfile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the shared user-row layout, so onBindViewHolder has to hide the username, premium
        // badge, distance and camera views that a gallery cell does not use.
        View view = mInflater.inflate(R.layout.row_user, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final UsuarioFotos photo = userPhotos.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);

        // Worked example: window x of 720 gives 240 px, applied to both width and height so the
        // cell is square.
        int whidth = ScreenUtils.getWindowSize(baseFragment.getContext()).x / NUM_SQUARES_BY_ROW;

        ViewGroup.LayoutParams params = holder.square.getLayoutParams();
        params.height = whidth;
        params.width = whidth;

        holder.camera.setVisibility(View.GONE);

        //IMAGE
        String urlIMG = Constants.getInstance().API_AWS_URL_GALLERY + photo.foto;

        // Takes everything from the last dot onward and compares it exactly, so "clip.mp4" goes
        // down the video branch, while "clip.MP4" or any other extension goes down the image
        // branch.
        String extImg = urlIMG.substring(urlIMG.lastIndexOf("."));

        if (extImg.equals(".mp4")) {

            // The frame is fetched right here during binding. On failure the bitmap is set to
            // null, which also clears an image left over from a recycled holder.
            Bitmap img = null;
            try {
                img = retriveVideoFrameFromVideo(urlIMG);
                holder.userImg.setImageBitmap(img);
            } catch (Throwable throwable) {
                holder.userImg.setImageBitmap(null);
                throwable.printStackTrace();
            }

            // The play overlay is shown for every ".mp4" entry, even when no frame could be
            // fetched.
            holder.playImageView.setVisibility(View.VISIBLE);

        } else {
            ImageUtils.loadImg(this.context, holder.userImg, urlIMG);

            holder.playImageView.setVisibility(View.GONE);
        }

        if (isMyProfile()) {
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }

        // The checked or unchecked drawable is set on every bind, even when the icon is hidden, so
        // a recycled holder never keeps the previous photo's state.
        if (userPhotosSelecteds.contains(photo)) {
            holder.selectImg.setImageDrawable(ImageUtils.getDrawable(baseFragment.getContext(), R.drawable.circle_checked));
        } else {
            holder.selectImg.setImageDrawable(ImageUtils.getDrawable(baseFragment.getContext(), R.drawable.circle_unchecked));
        }

        holder.imgPremium.setVisibility(View.GONE);

        holder.username.setVisibility(View.GONE);

        holder.distance.setVisibility(View.GONE);

        // Both the select icon and the whole square pass the same photo. The listener can only
        // tell them apart by the view it receives. The listener is read at click time, so one set
        // after binding still applies, and while it is null taps do nothing.
        holder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null) {
                    onClickItem.onClick(v, photo);
                }
            }
        });

        holder.square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null) {
                    onClickItem.onClick(v, photo);
                }
            }
        });

    }

    public void setOnClickItemListener(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return userPhotos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout square;
        private TextView username;
        private ImageView imgPremium;
        private TextView distance;
        private ImageView selectImg;
        private ImageView camera;
        private ImageView userImg;
        private ImageView playImageView;

        ViewHolder(View view) {
            super(view);

            square = (RelativeLayout) view.findViewById(R.id.square);
            username = (TextView) view.findViewById(R.id.guest_username);
            imgPremium = (ImageView) view.findViewById(R.id.chiller_premium);
            distance = (TextView) view.findViewById(R.id.guest_distance);
            selectImg = (ImageView) view.findViewById(R.id.guest_select);
            camera = (ImageView) view.findViewById(R.id.ic_camera);
            userImg = (ImageView) view.findViewById(R.id.user_img);
            playImageView = (ImageView) view.findViewById(R.id.playImageView);
        }
    }

    /**
     * Opens the URL with an empty header map and asks for the frame closest to 1 microsecond,
     * which is the first frame. Any Exception is logged and re-thrown as a Throwable with the
     * original message appended. The retriever is released in the finally block on both paths. If
     * the retriever finds no frame, the result can be null.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
}
