/*
 * A rating dialog that can't be cancelled by the back key or outside touches; its close button,
 * rating bar and encourage button only forward events to an optional OnDialogClickListener. While
 * it is shown, a hand image slides in and shrinks in a loop, and a Timer switches a yellow star
 * overlay on and off. The timer tasks post message ids to mHandler, which changes the overlay's
 * visibility on the handler's thread rather than the timer thread. Dismissal and window detachment
 * both call stopAnimation, which stops the timer, the animation and pending messages, and removes
 * the overlay.
 */
package com.selrizo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvotor.common.tough.R;

import java.util.Timer;
import java.util.TimerTask;

public class GradeDialogNew extends GradeDialog implements DialogInterface.OnDismissListener {
    private ImageView img_back;
    private RatingBar ratingBar;
    private TextView textView1;
    private Button encourage;
    private OnDialogClickListener onDialogClickListener;
    private ImageView handPointUp;//动画的效果
    private AnimationSet animationSet;

    /**
     * A Timer accepts no tasks after cancel(), and each TimerTask can be scheduled only once. The
     * empty catch in initView absorbs the IllegalStateException either case raises.
     */
    Timer timer = new Timer();
    private LinearLayout ratingBarAnimationYellow;//黄色的星星

    private RelativeLayout ratingBarContent;//RatingBar的布局

    public GradeDialogNew(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before initView, whose findViewById calls need this layout.
        setContentView(R.layout.grade_dialog_new);

        initView();
        // No handler here calls dismiss; a close click only reaches the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Registers this dialog as its own dismiss listener, so stopAnimation runs on dismissal.
        setOnDismissListener(this);
    }



    @SuppressLint("WrongViewCast")
    @Override
    public void initView() {
        img_back = findViewById(R.id.close);
        ratingBar = findViewById(R.id.ratingBar);
        textView1 = findViewById(R.id.textview1);
        encourage = findViewById(R.id.encourage_button);

        handPointUp = findViewById(R.id.hand_image);
        ratingBarContent = findViewById(R.id.ratingbar_content);
        ratingBarAnimationYellow = findViewById(R.id.ratingBar_animation_yellow);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onImageBackButtonClickListener();
                }
            }
        });


        // fromUser is not checked, so changes made in code are forwarded too.
        ratingBar.setOnRatingBarChangeListener(new  RatingBar.OnRatingBarChangeListener(){

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onRatingChangedListener(rating);
                }

            }
        });

        encourage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onDialogClickListener != null) {
                    onDialogClickListener.onEncourageButtonClickListener();
                }

            }
        });

        startAnimationSet();


        //采用 Timer 来进行定时，控制淡黄色高亮
        try {

            // The overlay appears at 1400 ms and hides at 1800 ms, each repeating every 1650 ms.
            // It is visible for 400 ms (1400–1800, 3050–3450, …) and hidden for 1250 ms of each
            // cycle.
            timer.schedule(timerTaskYellow, 1400, 1650);
            timer.schedule(timerTaskWhite, 1800, 1650);
        }catch (Exception e) {

        }

    }



    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    //接口回调
    public interface OnDialogClickListener {

        void onImageBackButtonClickListener();//关闭该对话框

        void onRatingChangedListener(float rating);//返回rating分数级别

        void onEncourageButtonClickListener();//用户点击鼓励按钮
    }


    //给手指动画显示
    public void startAnimationSet() {

        // false lets each child animation keep its own interpolator.
        animationSet = new AnimationSet(false);

        // The views are measured with an UNSPECIFIED spec because they may not be laid out yet
        // during onCreate, when measured widths would still be zero.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ratingBar.measure(w, w);

        handPointUp.measure(w, w);

        // Integer arithmetic from left to right: a 300 px rating bar and a 60 px hand give 300 -
        // 240/3 = 220, so the hand starts 220 px left of its place.
        int length = ratingBar.getMeasuredWidth() - handPointUp.getMeasuredWidth() * 4 / 3;

        //X轴方向移动
        Animation animation_Translate = new TranslateAnimation(-length, 0, 0, 0);
        // The slide runs from 200 ms to 1000 ms and speeds up as it goes.
        animation_Translate.setStartOffset(200);
        animation_Translate.setDuration(800);

        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        animation_Translate.setInterpolator(accelerateInterpolator);


        //大小收缩
        Animation animation_Scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0);
        // Shrinks to 90% around the view's horizontal centre and top edge, from 1000 ms to 1600
        // ms, right after the slide ends.
        animation_Scale.setDuration(600);
        animation_Scale.setStartOffset(1000);


        animationSet.addAnimation(animation_Translate);//位移
        animationSet.addAnimation(animation_Scale);//缩小


        //动画监听事件
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting at each end makes the animation loop. The null check ends the loop
                // once stopAnimation has cleared the field.
                if (animationSet != null) {
                    //重新执行该动画
                    animationSet.reset();
                    animationSet.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        handPointUp.startAnimation(animationSet);
    }


    /**
     * Runs on both dismiss and detach, so it can run twice; the null check skips the second cancel
     * of the animation. Clearing mHandler's queue stops visibility messages that are already
     * queued from arriving after the overlay has been removed.
     */
    protected void stopAnimation() {
        timer.cancel();
        handPointUp.clearAnimation();

        if (animationSet != null) {
            animationSet.cancel();
            animationSet.reset();
            animationSet = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        ratingBarContent.removeView(ratingBarAnimationYellow);//移除父布局中的子View
    }


    /**
     * Runs on the Timer's thread and only posts message 0 (show) or 1 (hide) for mHandler to
     * apply.
     */
    private TimerTask timerTaskYellow = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    private TimerTask timerTaskWhite = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * dialog, and handleMessage runs there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ratingBarAnimationYellow.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    ratingBarAnimationYellow.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
