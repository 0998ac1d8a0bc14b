/*
 * RecyclerView adapter that lists users by name, username and avatar and filters them by text.
 * mArrayList holds every user, while mFilteredList holds the users shown. Both start as the same
 * list instance, and the filter class replaces mFilteredList after each query. Tapping an avatar
 * zooms that user's full-size bitmap into the shared overlay imgUserBig inside userProfileView.
 * Tapping the overlay shrinks the image back to the thumbnail's bounds. mCurrentAnimatorEffect
 * tracks whichever animation is running so that a new one cancels it. Row taps go to a static
 * MyClickListener, which must be set through setOnItemClickListener before any row is tapped.
 */
package com.seltatra.storysaver.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.model.DataObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.DataObjectHolder> implements Filterable {
    public Activity activity;
    private ArrayList<DataObject> mArrayList;
    private ArrayList<DataObject> mFilteredList;
    /**
     * Static, so every adapter instance shares one listener and the most recent
     * setOnItemClickListener call wins.
     */
    private static UserListAdapter.MyClickListener myClickListener;
    /**
     * Holds the most recent bitmap any row loaded; each user's own copy lives on its DataObject.
     */
    Bitmap bitmap;
    ImageView imgUserBig;
    RelativeLayout userProfileView;
    TextView txtUserName;
    private Animator mCurrentAnimatorEffect;
    /**
     * Length in milliseconds of both the zoom-in and the zoom-out animation.
     */
    private int mShortAnimationDurationEffect = 200;

    public UserListAdapter(Activity activity, ArrayList<DataObject> arrayList, ImageView imgUserBig, RelativeLayout userProfileView, TextView txtUserName) {
        this.activity = activity;
        this.mArrayList = arrayList;
        // No copy is made, so before any filter runs, changes to the caller's list show directly
        // in the adapter.
        this.mFilteredList = arrayList;
        this.imgUserBig = imgUserBig;
        this.userProfileView = userProfileView;
        this.txtUserName = txtUserName;
    }

    public Filter getFilter() {
        // Returns a new filter on each call; all of them share the adapter's two lists.
        return new UserListAdapter.filter();
    }

    @NonNull
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataObjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_user_list, parent, false));
    }

    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        holder.txtName.setText(this.mFilteredList.get(position).getmName());
        holder.txtUserName.setText(this.mFilteredList.get(position).getmUsername());
        Glide.with(this.activity.getApplicationContext()).load(this.mFilteredList.get(position).getmImage()).into(holder.imgUser);

        // Captured as final so the bitmap callback and the click handler keep this row's user even
        // if the filtered list changes before they run.
        final DataObject user = this.mFilteredList.get(position);

        class MyTarget extends SimpleTarget<Bitmap> {
            MyTarget() {
                // Asks Glide for the image at its original size.
                super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            /**
             * Runs after the load finishes, when a filter may have changed mFilteredList, so the
             * bitmap is stored on the user bound here.
             */
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                user.setBitmap(UserListAdapter.this.bitmap);
            }
        }

        // A second load of the same image, this time as a bitmap; it stores the image on the user
        // so that a later zoom can show it without another request.
        Glide.with(this.activity).load(this.mFilteredList.get(position).getmImage()).asBitmap().into(new MyTarget());
        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomImageFromThumb(holder.imgUser, user.getBitmap(), String.valueOf(position), user.getmUsername());
            }
        });
    }

    /**
     * The user at a position of the list shown, which a filter may have narrowed.
     */
    public DataObject getItem(int position) {
        return this.mFilteredList.get(position);
    }

    public int getItemCount() {
        return this.mFilteredList.size();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void zoomImageFromThumb(final ImageView imageView, Bitmap bitmap, String strPosition, String strUsername) {
        // Cancelling triggers the listener's onAnimationCancel, which also clears the field; it is
        // nulled here too so that no stale animator remains.
        if (this.mCurrentAnimatorEffect != null) {
            this.mCurrentAnimatorEffect.cancel();
            this.mCurrentAnimatorEffect = null;
        }

        final ImageView expandedImageView = this.imgUserBig;
        expandedImageView.setImageBitmap(bitmap);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        // Bounds come back in screen coordinates. Subtracting the overlay's screen offset puts
        // both rectangles in the overlay's frame, so finalBounds starts at 0,0.
        imageView.getGlobalVisibleRect(startBounds);
        this.userProfileView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;

        // Stretch the start bounds to the final aspect ratio so the zoom keeps proportions
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            // Example: final 1000x500 (ratio 2), thumbnail 100x100 (ratio 1); startScale = 100/500
            // = 0.2, startWidth = 200, deltaWidth = 50, so left moves 50 left and right 50 right,
            // giving a 200x100 start with ratio 2.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = finalBounds.width() * startScale;
            float deltaWidth = (startWidth - startBounds.width()) / 2.0f;
            startBounds.left = (int) (startBounds.left - deltaWidth);
            startBounds.right = (int) (startBounds.right + deltaWidth);
        } else {
            // The overlay is no wider in proportion than the thumbnail, so the widths are matched
            // and the start height is padded equally above and below.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = finalBounds.height() * startScale;
            float deltaHeight = (startHeight - startBounds.height()) / 2.0f;
            startBounds.top = (int) (startBounds.top - deltaHeight);
            startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
        }

        final float startScaleFinal = startScale;
        this.userProfileView.setVisibility(View.VISIBLE);
        expandedImageView.setVisibility(View.VISIBLE);
        this.txtUserName.setVisibility(View.VISIBLE);
        this.txtUserName.setText(strUsername);
        // Pivoting at the top-left corner keeps the scaled image anchored to the X and Y being
        // animated, so it grows from startBounds to fill finalBounds.
        expandedImageView.setPivotX(0.0f);
        expandedImageView.setPivotY(0.0f);
        AnimatorSet animSet = new AnimatorSet();
        // Moves and scales the image together, from the thumbnail's stretched rectangle at
        // startScale to the overlay's rectangle at scale 1.
        animSet.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1.0f)).with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1.0f));
        animSet.setDuration(this.mShortAnimationDurationEffect);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                UserListAdapter.this.mCurrentAnimatorEffect = null;
            }

            public void onAnimationCancel(Animator animation) {
                UserListAdapter.this.mCurrentAnimatorEffect = null;
            }
        });
        animSet.start();
        this.mCurrentAnimatorEffect = animSet;

        // Set again on each zoom, replacing the previous handler, so the close animation uses the
        // bounds and scale of the thumbnail tapped last.
        this.userProfileView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops a zoom still in progress; the close animation then starts from wherever
                // the image stopped.
                if (UserListAdapter.this.mCurrentAnimatorEffect != null) {
                    UserListAdapter.this.mCurrentAnimatorEffect.cancel();
                }
                UserListAdapter.this.txtUserName.setVisibility(View.GONE);
                AnimatorSet animSetCls = new AnimatorSet();
                // Each animator has a single value, so it runs from the image's current position
                // and scale back to the thumbnail's.
                animSetCls.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScaleFinal)).with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScaleFinal));
                animSetCls.setDuration(UserListAdapter.this.mShortAnimationDurationEffect);
                animSetCls.setInterpolator(new DecelerateInterpolator());
                animSetCls.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        imageView.setAlpha(1.0f);
                        // Both end and cancel hide the overlay and clear the tracked animator, so
                        // an interrupted close still leaves the overlay hidden.
                        expandedImageView.setVisibility(View.GONE);
                        UserListAdapter.this.userProfileView.setVisibility(View.GONE);
                        UserListAdapter.this.mCurrentAnimatorEffect = null;
                    }

                    public void onAnimationCancel(Animator animation) {
                        imageView.setAlpha(1.0f);
                        expandedImageView.setVisibility(View.GONE);
                        UserListAdapter.this.userProfileView.setVisibility(View.GONE);
                        UserListAdapter.this.mCurrentAnimatorEffect = null;
                    }
                });
                animSetCls.start();
                UserListAdapter.this.mCurrentAnimatorEffect = animSetCls;
            }
        });
    }

    public void setOnItemClickListener(UserListAdapter.MyClickListener listener) {
        myClickListener = listener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName;
        TextView txtUserName;
        ImageView imgUser;

        public DataObjectHolder(@NonNull View itemView) {
            super(itemView);
            this.txtName = itemView.findViewById(R.id.txtname);
            this.txtUserName = itemView.findViewById(R.id.txtusername);
            this.imgUser = itemView.findViewById(R.id.img_user);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) when the row is no longer bound, and the
            // listener receives that value unchanged.
            UserListAdapter.myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View view);
    }

    class filter extends Filter {
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Performed on a worker thread; lowercasing both sides makes matching
            // case-insensitive.
            String charString = charSequence.toString().toLowerCase();
            // An empty query restores the full list, the same instance as mArrayList. The list
            // shown is left alone here; publishResults replaces it on the UI thread.
            ArrayList<DataObject> filteredList;
            if (charString.isEmpty()) {
                filteredList = UserListAdapter.this.mArrayList;
            } else {
                filteredList = new ArrayList<>();
                Iterator<DataObject> it = UserListAdapter.this.mArrayList.iterator();
                while (it.hasNext()) {
                    DataObject user = it.next();
                    // A user matches when the query is a substring of either field; for example,
                    // "ann" matches the username "Joanna" through "joanna".
                    if (user.getmUsername().toLowerCase().contains(charString) || user.getmName().toLowerCase().contains(charString)) {
                        filteredList.add(user);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread, so the list swap and the refresh happen where RecyclerView
            // reads mFilteredList.
            UserListAdapter.this.mFilteredList = (ArrayList) filterResults.values;
            // Every row is rebound, because filtering can change any position and the item count.
            UserListAdapter.this.notifyDataSetChanged();
        }
    }
}
