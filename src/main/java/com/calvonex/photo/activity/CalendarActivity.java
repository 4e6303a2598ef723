/*
 * Shows a month calendar of shooting tasks, with a list of the tasks for the selected day beneath
 * it. At start it asks the API for the current month's task days and for today's tasks. Changing
 * month refetches the task days into mTaskDays, and picking a new day refetches that day's tasks
 * into mTaskList. The five day decorators read mTaskDays and mSelectDate, so every callback that
 * changes either one calls invalidateDecorators so the calendar re-evaluates them. Tapping a list
 * row opens a detail screen chosen by the task's type.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.calvonex.photo.R;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.CalendarAdapter;
import com.calvonex.photo.model.ShootingTask;
import com.calvonex.photo.model.response.ShootingTaskResponse;
import com.calvonex.photo.model.response.TaskDaysResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the adapter's row-click listener so that clicks on rows of the task list arrive at
 * onItemViewClick.
 */
public class CalendarActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener {

    /**
     * These view fields are filled in by CalendarActivity_ViewBinding and set back to null by its
     * unbind.
     */
    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(R.id.calendarView)
    MaterialCalendarView mCalendarView;
    @BindView(R.id.task_count)
    TextView task_count;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * mSelectDate holds the selected day as formatted by DateFormatUtil.transForDay, the same
     * form the decorators compare against.
     */
    private CalendarAdapter mAdapter;
    private String mSelectDate;
    /**
     * Date strings for the days that have tasks in the last month fetched; read by
     * mProvenViewDecorator and mSelectedTaskDayViewDecorator.
     */
    private List<String> mTaskDays = new ArrayList<>();
    /**
     * The tasks for the selected day; it is both the list handed to the adapter and the list
     * onItemViewClick indexes into.
     */
    private List<ShootingTask> mTaskList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView because initView uses the bound views.
        setContentView(R.layout.activity_calendar);
        initView();
    }

    private void initView() {
        // Starting with today's string means tapping today again hits the early return in
        // onDateSelected instead of repeating the query made at the end of initView.
        mSelectDate = DateFormatUtil.transForDay(new Date().getTime());
        mTitleTextView.setText(R.string.calendar);
        mCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The month from CalendarDay is added to 1 before the query, as with
                // Calendar.MONTH below, so March, reported as 2, is sent as 3.
                queryTasksByMonth(date.getYear(), date.getMonth() + 1);
            }
        });
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                if (selected) {
                    String selectDate = DateFormatUtil.transForDay(date.getDate().getTime());
                    // Reselecting the day already shown does nothing, so no repeated request and
                    // no wait dialog.
                    if (selectDate.equals(mSelectDate)) return;
                    mSelectDate = selectDate;
                    // This must follow the assignment to mSelectDate, so the selection decorators
                    // match the new day rather than the old one.
                    mCalendarView.invalidateDecorators();
                    queryTasks(date.getDate());
                }
            }
        });
        mCalendarView.setTileHeightDp(30);
        // Decorators are applied in this order, so for a day that is selected and has tasks,
        // select_bg and then select1_bg are set after proven_bg.
        mCalendarView.addDecorators(mDefaultSelectorViewDecorator, mProvenViewDecorator, mSelectorViewDecorator, mSelectedTaskDayViewDecorator, mTodayDayViewDecorator);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new CalendarAdapter(context);
        mAdapter.setOnItemViewClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Calendar.MONTH is zero-based, hence the +1 to match onMonthChanged.
        queryTasksByMonth(Calendar.getInstance().get(Calendar.YEAR), (Calendar.getInstance().get(Calendar.MONTH) + 1));
        queryTasks(new Date());
    }

    @OnClick(com.calvonex.photographer.R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    private void queryTasksByMonth(final int year, final int month) {
        // The task-day list is emptied when the request starts and refilled only on a non-empty
        // reply; only then is the calendar redrawn.
        ApiManager.getInstance().queryShootingTaskDaysByMonth(new HttpCallback<TaskDaysResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                mTaskDays.clear();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResponse(Call<TaskDaysResponse> call, Response<TaskDaysResponse> response) {
                super.onResponse(call, response);
                TaskDaysResponse tasks = response.body();
                if (tasks != null && tasks.getDateList() != null && tasks.getDateList().size() > 0) {
                    mTaskDays.addAll(tasks.getDateList());
                }
                mCalendarView.invalidateDecorators();
            }

            @Override
            public void onFailure(Call<TaskDaysResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        }, year, month);
    }

    private void queryTasks(final Date date) {
        // Both time bounds of the query are the same timestamp, that of the chosen date.
        ApiManager.getInstance().queryShootingTasks(new HttpCallback<ShootingTaskResponse>() {

            @Override
            public void onStart() {
                super.onStart();
                mTaskList.clear();
                mAdapter.notifyDataSetChanged();
                // The wait dialog opened here is closed in onFinish.
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<ShootingTaskResponse> call, Response<ShootingTaskResponse> response) {
                super.onResponse(call, response);
                ShootingTaskResponse tasks = response.body();
                if (tasks != null && tasks.getTasks() != null && tasks.getTasks().size() > 0) {
                    mTaskList.addAll(tasks.getTasks());
                    // The count shown is the size of this reply, for example 3 tasks fills
                    // task_count_text with 3.
                    task_count.setText(getString(R.string.task_count_text, tasks.getTasks().size()));
                    task_count.setVisibility(View.VISIBLE);
                } else {
                    // An empty or missing reply hides the count label, and the adapter below still
                    // gets the now-empty list, clearing old rows.
                    task_count.setVisibility(View.GONE);
                }
                mAdapter.setData(mTaskList);
            }

            @Override
            public void onFailure(Call<ShootingTaskResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        }, date.getTime(), date.getTime());
    }

    // Marks days that have tasks
    private DayViewDecorator mProvenViewDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // A day is marked only if its transForDay string equals one of the fetched date
            // strings exactly, so both must use the same format; the scan is linear over
            // mTaskDays.
            boolean flag = false;
            String date = DateFormatUtil.transForDay(day.getDate().getTime());
            for (String str : mTaskDays) {
                if (str.equals(date)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)));
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.proven_bg));
        }
    };

    // Marks the selected day when it also has tasks
    private DayViewDecorator mSelectedTaskDayViewDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Checks the selected day first, so the scan of mTaskDays runs for at most the one
            // selected date.
            String date = DateFormatUtil.transForDay(day.getDate().getTime());
            if (!date.equals(mSelectDate)) return false;
            boolean flag = false;
            for (String str : mTaskDays) {
                if (str.equals(date)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.select1_bg));
        }
    };

    private DayViewDecorator mSelectorViewDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matches the selected day whether or not it has tasks; mSelectedTaskDayViewDecorator
            // overlays a different background when it does.
            String date = DateFormatUtil.transForDay(day.getDate().getTime());
            return date.equals(mSelectDate);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));
        }
    };

    private DayViewDecorator mDefaultSelectorViewDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Applies to every day, giving all tiles the same selection drawable.
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setSelectionDrawable(getResources().getDrawable(R.drawable.calendar_selector));
        }
    };

    private DayViewDecorator mTodayDayViewDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Today is looked up each time the decorators are evaluated.
            return day.equals(CalendarDay.today());
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new StyleSpan(android.graphics.Typeface.BOLD));
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.progress_blue)));
        }
    };

    @Override
    public void onItemViewClick(View view, int position) {
        // The position is taken as an index into mTaskList, in the order passed to the adapter.
        ShootingTask task = mTaskList.get(position);
        if ("SHOOTING_TASK".equals(task.getType())) {
            // Shooting tasks and appointment orders both pass shoot_task_id, while group orders
            // pass order_id; any other type does nothing.
            LiveDetailActivity.Companion.launch(this, task.getShoot_task_id());
        } else if ("APPOINTMENT_ORDER".equals(task.getType())) {
            Intent intent = new Intent(context, RushOrderDetailsActivity.class);
            intent.putExtra("rush_task_id", task.getShoot_task_id());
            startActivity(intent);
        } else if ("GROUP_ORDER".equals(task.getType())) {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("order_id", task.getOrder_id());
            startActivity(intent);
        }
    }
}
