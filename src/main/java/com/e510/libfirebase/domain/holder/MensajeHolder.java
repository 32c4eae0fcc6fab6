/*
 * Holds a chat bubble's text, time, image, video overlay, spinner and audio views; subclasses
 * reuse these public views for images, video and text. bind always sets text and time, and for an
 * audio message ("3") it builds a MediaPlayer over the local file. It then wires a play/pause
 * button and a seek bar that a 100 ms runnable keeps in step with playback. Each holder owns one
 * player and one updater, and a rebind with an existing file cancels pending updates and releases
 * the old player before creating new ones. The click helpers forward taps, long presses and URL
 * clicks to the BaseFragment.
 */
package com.e510.libfirebase.domain.holder;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.DateUtils;
import com.e510.libutils.utils.OnClickURLItem;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.StringUtils;
import com.e510.libutils.view.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MensajeHolder extends RecyclerView.ViewHolder {

    private BaseFragment fragment;
    public Context context;

    private final RelativeLayout layoutBubble;
    public final TextView texto;
    public final TextView textoTime;
    public final RoundedImageView imgView;
    public final ImageView playIcon;
    public final ProgressBar progressBar;

    //AUDIO
    public final RelativeLayout audioRelativeLayout;
    private final ImageView audioButton;
    private final SeekBar audioSeekBar;
    private TextView audioTextView;

    private MediaPlayer mediaPlayer;
    /**
     * A new instance is created with each audio bind, and it is always used together with the
     * current mediaPlayer.
     */
    private MensajeHolder.SeekBarUpdater seekBarUpdater;

    public MensajeHolder(BaseFragment fragment, Context context, View itemView) {
        super(itemView);

        this.fragment = fragment;
        this.context = context;

        layoutBubble = (RelativeLayout) itemView.findViewById(R.id.layout_bubble);
        texto = (TextView) itemView.findViewById(R.id.text_bubble);
        textoTime = (TextView) itemView.findViewById(R.id.txt_time);
        imgView = (RoundedImageView) itemView.findViewById(R.id.imgView);
        // Rounds the image corners by 8 dp, converted to pixels for the screen density.
        imgView.setRadius(ScreenUtils.dpToPx(8));
        playIcon = (ImageView)itemView.findViewById(R.id.playIcon);
        progressBar = (ProgressBar)itemView.findViewById(R.id.imgViewProgress);

        audioRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.audioRelativeLayout);
        audioButton = (ImageView) itemView.findViewById(R.id.audioButton);
        audioSeekBar = (SeekBar) itemView.findViewById(R.id.audioSeekBar);
        audioTextView = (TextView) itemView.findViewById(R.id.audioTextView);
    }

    /**
     * Caps the text width and makes the image a maxWidth × maxWidth square. The audio panel gets
     * the same width, and its height is unchanged. The parents must supply
     * RelativeLayout.LayoutParams, or the casts throw.
     */
    public void setTextoMaxWidth(int maxWidth){

        this.texto.setMaxWidth(maxWidth);

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        layoutParam.width = maxWidth;
        layoutParam.height = maxWidth;
        imgView.setLayoutParams(layoutParam);

        RelativeLayout.LayoutParams layoutParamAudio = (RelativeLayout.LayoutParams) audioRelativeLayout.getLayoutParams();
        layoutParamAudio.width = maxWidth;
        audioRelativeLayout.setLayoutParams(layoutParamAudio);

    }

    public void setTextoTimeMaxWidth(int maxWidth){
        this.textoTime.setMaxWidth(maxWidth);
    }

    /**
     * Text and time are set for every type. The audio branch then blanks the text, and any other
     * type or a deleted message changes no visibility here.
     */
    public void bind(Mensaje m) {

        setTexto(m.getText());
        setTextoTime(DateUtils.getHour(m.getFechaCreacion()));

        // type "3" = audio
        if(m.type.equals("3") && !m.isDeleted()){

            setTexto("");

            progressBar.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            audioRelativeLayout.setVisibility(View.VISIBLE);

            String mMediaFileLocation = E510Firebase.INSTANCE.getMensajeFilePath(m);
            File mMediaPlaybackFile = new File(mMediaFileLocation);

            if(mMediaPlaybackFile.exists()) {

                // Pending updates are removed before the release because the updater calls
                // getCurrentPosition, which throws IllegalStateException on a released player.
                if (seekBarUpdater != null) {
                    audioSeekBar.removeCallbacks(seekBarUpdater);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                seekBarUpdater = new SeekBarUpdater();
                mediaPlayer = new MediaPlayer();

                // A player that could not be prepared leaves the controls without listeners.
                boolean isExecutionSuccessful = true;
                try {
                    mediaPlayer.setDataSource(mMediaFileLocation);
                    // prepare runs synchronously on the calling thread and returns once the file
                    // is ready to play.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    isExecutionSuccessful = false;
                    e.printStackTrace();
                }

                // A failed prepare leaves the new player unusable. The controls are detached and
                // the play icon shown, and returning here skips the label update.
                if (!isExecutionSuccessful) {
                    audioSeekBar.setOnSeekBarChangeListener(null);
                    audioButton.setOnClickListener(null);
                    audioSeekBar.setEnabled(false);
                    audioButton.setImageResource(R.drawable.ic_audio_play);
                    return;
                }

                // updateAudioViews sets the bar's max to the duration, and resetAudioLabel then
                // shows the full length: a 75000 ms clip shows "01:15".
                updateAudioViews();
                resetAudioLabel();

                // On completion the player rewinds to the start and the label goes back to the
                // full length.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer1) {

                        // The field mediaPlayer is used, not the callback argument. Rewinding and
                        // refreshing stops the updater because the player is no longer playing.
                        mediaPlayer.seekTo(0);
                        audioSeekBar.setProgress(0);
                        updateAudioViews();
                        resetAudioLabel();

                    }
                });

                // After toggling, updateAudioViews checks isPlaying to either schedule the updater
                // or cancel it and swap the icon.
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check for already playing
                        if(mediaPlayer.isPlaying()){
                            //handling the mediaPlayer if already playing
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                        updateAudioViews();
                    }
                });

                audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // The label follows the bar's millisecond progress, whether from a drag or
                    // from the updater. For example, 83500 gives 1 minute and 83 − 60 = 23
                    // seconds, so "01:23".
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        //converting milliseconds to Min:Sec format
                        String timeRemaining = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(progress),
                                TimeUnit.MILLISECONDS.toSeconds(progress) -
                                        TimeUnit.MINUTES
                                                .toSeconds(TimeUnit
                                                        .MILLISECONDS
                                                        .toMinutes(progress)));
                        audioTextView.setText(timeRemaining);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Releasing the thumb seeks to the chosen millisecond and always starts
                    // playback, even if it was paused.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mediaPlayer.seekTo(audioSeekBar.getProgress());
                        mediaPlayer.start();
                        updateAudioViews();
                    }
                });
            } else {

                progressBar.setVisibility(View.VISIBLE);
                imgView.setImageBitmap(null);
                E510Firebase.INSTANCE.checkFile(m, null);

            }
        }

    }

    /**
     * This overload treats the message as not sent, so a long press on the text reports the text
     * string, not the Mensaje.
     */
    public void addClickListeners(Mensaje m){
        addClickListeners(m, false);
    }

    /**
     * A click on the image always forwards the Mensaje. For a sent message that is not deleted,
     * long presses on the image and text forward the Mensaje and return true, so they are
     * consumed. Otherwise a long press on the text forwards the displayed string and returns
     * false.
     */
    public void addClickListeners(final Mensaje m, boolean isSended){

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClickView(v.getId(), m);
            }
        });

        if (!m.isDeleted() && isSended) {
            imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.onLongClickView(v.getId(), m);
                    return true;
                }
            });

            texto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.onLongClickView(v.getId(), m);
                    return true;
                }
            });
        }

        else{
            texto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.onLongClickView(v.getId(), ((TextView)v).getText().toString());
                    return false;
                }
            });
        }

    }

    public void setTexto(String text) {
        texto.setText(text);
    }

    /**
     * colorText and colorUrl are colour resource ids. LinkMovementMethod is required for taps on
     * the URL spans to reach their click handlers, which send the URL to onSpannableURLClick.
     */
    public void setTextoWithClickableURL(String text, int colorText, int colorUrl) {

        SpannableString spannableString = StringUtils.getSpannableText(this.context, text, new OnClickURLItem() {
            @Override
            public void onClick(String url) {
                fragment.onSpannableURLClick(url);
            }
        }, colorText, colorUrl);

        this.texto.setText(spannableString);

        this.texto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextoTime(String text) {
        textoTime.setText(text);
    }

    /**
     * Brings the bar and label in line with the player. While playing, it schedules the updater
     * 100 ms out and shows the pause icon; when paused or stopped, it cancels the updater and
     * shows the play icon.
     */
    private void updateAudioViews(){

        audioSeekBar.setMax(mediaPlayer.getDuration());
        audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        audioSeekBar.setEnabled(true);

        // The label is mm:ss: whole minutes, then the seconds left after them. 125000 ms gives 2
        // minutes and 125 − 120 = 5 seconds, so "02:05"; 100 minutes or more widens the minutes
        // field.
        String timeRemaining = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) -
                        TimeUnit.MINUTES
                                .toSeconds(TimeUnit
                                        .MILLISECONDS
                                        .toMinutes(mediaPlayer.getCurrentPosition())));
        audioTextView.setText(timeRemaining);

        if (mediaPlayer.isPlaying()) {
            audioSeekBar.postDelayed(seekBarUpdater, 100);
            audioButton.setImageResource(R.drawable.ic_audio_pause);
        } else {
            audioSeekBar.removeCallbacks(seekBarUpdater);
            audioButton.setImageResource(R.drawable.ic_audio_play);
        }

    }

    /**
     * Shows the full duration in the same mm:ss form, used before playback and after completion.
     */
    private void resetAudioLabel(){

        String audioLength = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) -
                        TimeUnit.MINUTES
                                .toSeconds(TimeUnit
                                        .MILLISECONDS
                                        .toMinutes(mediaPlayer.getDuration())));
        audioTextView.setText(audioLength);
    }

    /**
     * Runs on the UI thread through View.postDelayed and reposts itself every 100 ms until
     * removeCallbacks cancels it. Each setProgress call also fires onProgressChanged, which
     * refreshes the label.
     */
    private class SeekBarUpdater implements Runnable {
        @Override
        public void run(){
            if (audioSeekBar != null) {
                audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                audioSeekBar.postDelayed(this, 100);
            }
        }
    }

}
