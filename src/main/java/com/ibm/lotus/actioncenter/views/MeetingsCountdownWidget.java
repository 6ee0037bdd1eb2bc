/*
 * Round widget that shows the minutes or hours until a meeting inside a gray ring, adds a red ring
 * that fills over the last ten minutes, shows the now label for ten minutes after the start and
 * then hides itself. setMeetingStartTime drives it: it caches the remaining time, refreshes the
 * labels and starts the timers it needs. A per-minute general timer refreshes the labels and
 * starts a per-second ring timer on entering the countdown window; that timer only redraws the
 * inner CountdownRingView. Both timers hold the widget weakly and clear their widget field when
 * they finish.
 */
package com.ibm.lotus.actioncenter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.callbacks.Updatable;
import com.ibm.lotus.actioncenter.utilities.TextCaseUtilities;
import com.pelrara.android.common.ui.view.CustomFontTextView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

/**
 * To use this widget, you add it to a layout and set the meeting start time using
 * {@link #setMeetingStartTime(long)}. This will automatically update itself
 * based on two modes (Ongoing and Countdown). Once the meeting has been running
 * for longer than {@link #ONGOING_WINDOW_MS} the view is set to
 * {@link View#GONE}.
 *
 */
public class MeetingsCountdownWidget extends RelativeLayout
{

  private static final long TICK_INTERVAL_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
  private static final long COUNTDOWN_WINDOW_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
  public static final long ONGOING_WINDOW_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
  private static final long MINUTE_TICK_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
  /**
   * Start time in epoch milliseconds. It is zero until setMeetingStartTime is called, and every
   * time check compares it with System.currentTimeMillis.
   */
  private long meetingStartTime;
  private TextView nowLabel;
  private TextView numberLabel;
  private TextView unitsLabel;
  /**
   * Each of these two fields is null whenever no timer of its kind runs, and the null checks
   * before creation keep at most one of each.
   */
  private CountDownTimer generalTimer;
  private CountDownTimer countdownTimer;
  /**
   * Remaining milliseconds when the ring timer last started, used as the denominator of the ring
   * sweep; setMeetingStartTime also sets it.
   */
  private long cachedRemainingMs;
  private CountdownRingView ringView;
  /**
   * Optional listener, told when the general timer finishes, that is, at the end of the ongoing
   * window.
   */
  private Updatable updatableCallback;

  public MeetingsCountdownWidget(Context context)
  {
    super(context);
    setupViews(context);
  }

  public MeetingsCountdownWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setupViews(context);
  }

  public MeetingsCountdownWidget(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setupViews(context);
  }

  /**
   * Runs from now until ten minutes after the meeting start, ticking each minute: a meeting 30
   * minutes away gives a 40 minute timer. The weak reference lets the widget be garbage-collected
   * while the timer is still scheduled, and a tick that finds it gone cancels the timer.
   */
  private static class GeneralViewTimer extends CountDownTimer
  {

    private WeakReference<MeetingsCountdownWidget> wrw;

    public GeneralViewTimer(MeetingsCountdownWidget meetingsCountdownWidget)
    {
      super(meetingsCountdownWidget.getMillisecondsUntilOrSinceMeetingStart() + ONGOING_WINDOW_MS,
          MINUTE_TICK_MS);
      this.wrw = new WeakReference<MeetingsCountdownWidget>(meetingsCountdownWidget);
    }

    @Override
    public void onFinish()
    {
      MeetingsCountdownWidget widget = wrw.get();
      if (widget != null)
      {
        // The ongoing window has ended here, so refreshLabels hides the widget before the callback
        // is told. Clearing generalTimer lets a later setMeetingStartTime start a new one.
        widget.refreshLabels();
        if (widget.updatableCallback != null)
        {
          widget.updatableCallback.onDataChanged();
        }
        widget.generalTimer = null;
      }
      wrw = null;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
      MeetingsCountdownWidget widget = wrw.get();
      if (widget != null)
      {
        widget.refreshLabels();
        // The minute tick is what moves the widget into the countdown window, so the ring timer
        // starts within about a minute of the ten-minute mark unless setMeetingStartTime already
        // started it.
        widget.startCountdownIfNeeded();
      }
      else
      {
        cancel();
        wrw = null;
      }
    }
  }

  /**
   * Starts when at most 10 minutes remain until the meeting starts and runs
   * until the meeting starts. Each tick redraws the countdown ring.
   */
  private static class RingRefreshTimer extends CountDownTimer
  {
    private WeakReference<MeetingsCountdownWidget> wrw;

    public RingRefreshTimer(MeetingsCountdownWidget meetingsCountdownWidget)
    {
      // The duration is exactly the time left until the start, so onFinish falls at the switch to
      // the ongoing mode.
      super(meetingsCountdownWidget.getMillisecondsUntilOrSinceMeetingStart(), TICK_INTERVAL_MS);
      this.wrw = new WeakReference<MeetingsCountdownWidget>(meetingsCountdownWidget);
    }

    @Override
    public void onFinish()
    {
      MeetingsCountdownWidget widget = wrw.get();
      if (widget != null)
      {
        widget.refreshLabels();
        // isWithinCountdown is now false, so this redraw leaves only the gray background ring.
        widget.ringView.invalidate();
        widget.countdownTimer = null;
      }
      wrw = null;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
      MeetingsCountdownWidget widget = wrw.get();
      if (widget != null)
      {
        widget.ringView.invalidate();
      }
      else
      {
        cancel();
        wrw = null;
      }
    }
  }

  /**
   * Builds a centered, wrap-content label. The text color is set after setTextAppearance so that
   * GRAY_1 replaces any color the appearance carries, and font padding is dropped so the stacked
   * labels sit close together.
   */
  private TextView createLabel(Context ctx, int viewId, int style)
  {
    CustomFontTextView label = new CustomFontTextView(ctx);
    label.setId(viewId);
    label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    label.setTextAppearance(ctx, style);
    label.setGravity(Gravity.CENTER);
    label.setCustomTypeface(R.string.font_fontFamily_medium);
    label.setTextColor(ctx.getResources().getColor(R.color.GRAY_1));
    label.setIncludeFontPadding(false);
    return label;
  }

  /**
   * Uses the same 90-minute cut-off as getValueForUnits, so the unit matches the number shown: 90
   * gives minutes and 91 gives hours.
   */
  private String getUnitsText(int val)
  {
    if (val <= 90)
    {
      return TextCaseUtilities.getCasedString(getContext(), R.string.min_lower, R.string.min_upper);
    }
    else
    {
      return TextCaseUtilities.getCasedString(getContext(), R.string.hours_lower, R.string.hours_upper);
    }
  }

  /**
   * The ring is added first, so the centered text layout added after it draws on top. The labels
   * stack as number, units, now, and updateVisibility shows either the first two or only the last.
   */
  private void setupViews(Context ctx)
  {

    ringView = new CountdownRingView(ctx);
    addView(ringView);

    LinearLayout textLayout = new LinearLayout(ctx);
    textLayout.setOrientation(LinearLayout.VERTICAL);
    textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    textLayout.setLayoutParams(containerParams);

    nowLabel = createLabel(ctx, R.id.meetingCoundownWidgetNow,
        android.R.style.TextAppearance_Material_Subhead);
    nowLabel.setText(R.string.meeting_now);
    nowLabel.setLayoutParams(containerParams);
    numberLabel = createLabel(ctx, R.id.meetingCoundownWidgetNumber,
        android.R.style.TextAppearance_Material_Headline);
    unitsLabel = createLabel(ctx, R.id.meetingCoundownWidgetText, R.style.MeetingCountdownText);

    textLayout.addView(numberLabel);
    textLayout.addView(unitsLabel);
    textLayout.addView(nowLabel);
    addView(textLayout);
  }

  /**
   * Call to trigger a manual label and visibility refresh
   */
  public void refreshLabels()
  {
    // Both steps read the clock afresh, so a call at any time brings the text and visibility in
    // line with the current time.
    updateLabels();
    updateVisibility();
  }

  /**
   * Sets the meeting start time for this ring. This value is required for this
   * view to operate correctly.
   *
   * @param meetingStartTime start time in milliseconds since the epoch
   */
  public void setMeetingStartTime(long meetingStartTime)
  {
    this.meetingStartTime = meetingStartTime;
    cachedRemainingMs = getMillisecondsUntilOrSinceMeetingStart();
    refreshLabels();
    // Timers from an earlier start time are cancelled, so new timers use durations for this start.
    if (generalTimer != null)
    {
      generalTimer.cancel();
      generalTimer = null;
    }
    if (countdownTimer != null)
    {
      countdownTimer.cancel();
      countdownTimer = null;
    }
    // The general timer is skipped once the ongoing window has passed. The ring timer then starts
    // at once if the meeting is already within ten minutes, instead of waiting for a general tick.
    startGeneralTimer();
    startCountdownIfNeeded();
  }

  public void setUpdatableCallback(Updatable updatableCallback)
  {
    this.updatableCallback = updatableCallback;
  }

  private void updateVisibility()
  {
    // The three phases don't overlap: the whole widget is gone after the ongoing window, the now
    // label shows during it, and the number and units show before the start.
    this.setVisibility(isOver() ? GONE : VISIBLE);
    nowLabel.setVisibility(isNow() ? VISIBLE : GONE);
    unitsLabel.setVisibility(isNow() ? GONE : VISIBLE);
    numberLabel.setVisibility(isNow() ? GONE : VISIBLE);
  }

  private void startCountdownIfNeeded()
  {
    // The general timer calls this every minute, and the null check keeps it to a single ring
    // timer.
    if (isWithinCountdown() && countdownTimer == null)
    {
      // Recorded as the full span the ring fills over, for example 540000 ms if the countdown
      // begins nine minutes before the start.
      cachedRemainingMs = getMillisecondsUntilOrSinceMeetingStart();
      countdownTimer = getCountdownTimer();
      unitsLabel.setTextColor(unitsLabel.getResources().getColor(R.color.RED_2));
      numberLabel.setTextColor(unitsLabel.getResources().getColor(R.color.RED_2));
    }
  }

  private void startGeneralTimer()
  {
    // True until the ongoing window after the start has passed, so an ongoing meeting also gets a
    // general timer.
    boolean isOver = getMillisecondsUntilOrSinceMeetingStart() + ONGOING_WINDOW_MS > 0;
    if (isOver && generalTimer == null)
    {
      generalTimer = getGeneralViewTimer();
    }
  }

  private void updateLabels()
  {
    // Both labels are rewritten only when the formatted number differs from the one shown, so text
    // that hasn't changed is left alone.
    String existingValue = numberLabel.getText().toString();
    boolean shouldUpdateText = TextUtils.isEmpty(existingValue)
        || !existingValue.equals(getValueForUnits());
    if (shouldUpdateText)
    {
      numberLabel.setText(getValueForUnits());
      unitsLabel.setText(getUnitsText(getMinutesUntilOrSinceMeetingStart()));
    }

  }

  private CountDownTimer getCountdownTimer()
  {
    return new RingRefreshTimer(this).start();
  }

  private CountDownTimer getGeneralViewTimer()
  {
    return new GeneralViewTimer(this).start();
  }

  private long getMillisecondsUntilOrSinceMeetingStart()
  {
    return meetingStartTime - System.currentTimeMillis();
  }

  private int getMinutesUntilOrSinceMeetingStart()
  {
    // Rounds up, so 61 seconds shows as 2 minutes and 30 seconds as 1; from the start on the value
    // is zero or negative.
    return (int) Math.ceil(getMillisecondsUntilOrSinceMeetingStart() / (double) MINUTE_TICK_MS);
  }

  private String getValueForUnits()
  {
    int remainingMinutesUntil = getMinutesUntilOrSinceMeetingStart();
    // The minute count is shown up to 90 minutes, and beyond that the hours are rounded to the
    // nearest half. Below 3 hours the half is kept: 100 minutes gives 1.67, rounded to 1.5. From 3
    // hours up the value is rounded up to whole hours: 200 minutes gives 3.5, shown as 4.
    // NumberFormat uses the default locale's digits and separators.
    if (remainingMinutesUntil <= 90)
    {
      return NumberFormat
          .getIntegerInstance()
          .format(remainingMinutesUntil);
    }
    else
    {
      double hours = roundTo(remainingMinutesUntil / 60f, 0.5);
      return (hours < 3 && ((hours % 1) > 0)) ? NumberFormat
          .getNumberInstance().format(hours) : NumberFormat
          .getIntegerInstance().format(new Double(Math.ceil(hours)).intValue());
    }
  }

  /**
   * Rounds the value to the nearest multiple.
   */
  private static double roundTo(double value, double multiple)
  {
    // Math.round rounds halves up: value 1.75 with multiple 0.5 gives round(3.5) = 4, so 2.0.
    return Math.round(value / multiple) * multiple;
  }

  private boolean isWithinCountdown()
  {
    // True only when 0 < remaining <= 600000 ms, that is, the ten minutes before the start,
    // excluding the start itself.
    return getMillisecondsUntilOrSinceMeetingStart() > 0
        && getMillisecondsUntilOrSinceMeetingStart() <= COUNTDOWN_WINDOW_MS;
  }

  private boolean isNow()
  {
    // True from the start up to, but not including, ten minutes after it.
    return getMillisecondsUntilOrSinceMeetingStart() <= 0
        && (ONGOING_WINDOW_MS + getMillisecondsUntilOrSinceMeetingStart()) > 0;
  }

  private boolean isOver()
  {
    // True only strictly after the end of the ongoing window.
    return (System.currentTimeMillis() > meetingStartTime + ONGOING_WINDOW_MS);
  }

  /**
   * Inner view that reads the widget's start time and cachedRemainingMs. It always draws the gray
   * ring, draws the red progress arc only in the countdown window, and the ring timer redraws it
   * each second.
   */
  private class CountdownRingView extends View
  {

    /**
     * Use an arc rather than circle to paint circular ring - the effect of
     * using an arc is that start/end stroke is drawn with a round cap.
     */
    private Paint arcPaint;
    private Paint backgroundPaint;
    private RectF arcBounds;

    public CountdownRingView(Context context)
    {
      super(context);
      init(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
      super.onDraw(canvas);
      canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(),
          arcBounds.width() / 2, backgroundPaint);
      if (MeetingsCountdownWidget.this.isWithinCountdown())
      {
        canvas.drawArc(arcBounds, getStartAngle(), getSweepAngle(), false, arcPaint);
      }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The bounds are inset by 7 px on every side, equal to the 7 px stroke, so the centered
      // stroke stays inside the view.
      arcBounds.set(7, 7, getMeasuredWidth() - 7, getMeasuredHeight() - 7);
    }

    private void init(Context context)
    {
      initPaints();
      arcBounds = new RectF();
    }

    private void initPaints()
    {
      arcPaint = new Paint();
      arcPaint.setStrokeCap(Paint.Cap.ROUND);
      arcPaint.setStrokeWidth(7.0f);
      arcPaint.setStyle(Paint.Style.STROKE);
      arcPaint.setAntiAlias(true);
      arcPaint.setColor(getContext().getResources().getColor(R.color.RED_2));

      backgroundPaint = new Paint();
      backgroundPaint.setStrokeWidth(7.0f);
      backgroundPaint.setStyle(Paint.Style.STROKE);
      backgroundPaint.setAntiAlias(true);
      backgroundPaint.setColor(getContext().getResources().getColor(R.color.GRAY_8));
    }

    /**
     * Always 270deg. Represents the top of the ring dial
     */
    private int getStartAngle()
    {
      return 270;
    }

    private int getSweepAngle()
    {
      // onDraw asks for a sweep only inside the countdown window, where computeSweep applies; the
      // full circle is the fallback.
      if (MeetingsCountdownWidget.this.isWithinCountdown())
      {
        return computeSweep();
      }
      return 360;
    }

    private int computeSweep()
    {
      // ring sweep is inverse of time elapsed.
      return (int) (360 - (getMillisecondsUntilOrSinceMeetingStart() * 360) / ((int) cachedRemainingMs));
    }
  }

}
