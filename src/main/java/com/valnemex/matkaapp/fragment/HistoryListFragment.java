/*
 * Shows a date-filtered list of win or bid records fetched from the server, paged locally ten at a
 * time. The history type comes from the argument bundle set by newInstance and picks the endpoint.
 * The from and to calendars default to the last 30 days and change only through the date picker.
 * loadData fetches the whole range into allDataList, and updatePagination copies the current
 * page's slice into pagedDataList, the list the adapter was given. The Previous and Next buttons
 * only move currentPage and re-slice; they never hit the network.
 */
package com.valnemex.matkaapp.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.SignInActivity;
import com.valnemex.matkaapp.adapterclass.WonHistoryAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataWin;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryListFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use it for the type to be read
     * back.
     */
    private static final String ARG_HISTORY_TYPE = "history_type";
    private int historyType;
    // Date Selectors
    private TextView tvFromDate, tvToDate;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShapeableImageView emptyImage;
    // Pagination UI
    private TextView btnPrevious, btnNext, tvPaginationStatus;
    private WonHistoryAdapter adapter;
    /**
     * Holds every record of the last successful response. It is replaced wholesale on each success
     * and left untouched on error.
     */
    private List<DataWin.Data> allDataList = new ArrayList<>();
    /**
     * Cleared and refilled in place, never reassigned, because this exact list object is passed to
     * the adapter's constructor.
     */
    private List<DataWin.Data> pagedDataList = new ArrayList<>();

    // Pagination Logic
    private int currentPage = 1;
    /**
     * Kept at least 1 so the status label reads (1/1) rather than (1/0) when there are no records.
     */
    private int totalPages = 1;
    private final int pageSize = 10;

    // Date Calender
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();

    /**
     * userSF formats dates for display in the device locale, while serverSF uses Locale.US so the
     * request strings keep ASCII digits whatever the device language.
     */
    private final SimpleDateFormat userSF = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private final SimpleDateFormat serverSF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The type goes into the arguments Bundle, which the framework restores when it re-creates the
     * fragment, so create instances through this factory rather than a constructor.
     */
    public static HistoryListFragment newInstance(int historyType) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HISTORY_TYPE, historyType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments historyType stays 0, which is not 100, so the bid history endpoint is
        // used.
        if (getArguments() != null) {
            historyType = getArguments().getInt(ARG_HISTORY_TYPE);
        }
        // toCalendar stays at the current moment, so the default range is today and the 30 days
        // before it.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -30); // Default 30 days back

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_ref_lyt);
        emptyImage = view.findViewById(R.id.emptyImage);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);
        tvPaginationStatus = view.findViewById(R.id.tvPaginationStatus);

        // Date TextViews
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);

        // Set Initial Dates
        tvFromDate.setText(userSF.format(fromCalendar.getTime()));
        tvToDate.setText(userSF.format(toCalendar.getTime()));

        // Date Picker Logic
        tvFromDate.setOnClickListener(v -> showDatePicker(true));
        tvToDate.setOnClickListener(v -> showDatePicker(false));
        // Picking a date only updates the calendar and its label. Nothing is fetched until Search
        // is tapped or the list is pulled to refresh.
        view.findViewById(R.id.btnSearch).setOnClickListener(v -> loadData());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WonHistoryAdapter(getContext(), pagedDataList);
        recyclerView.setAdapter(adapter);

        // Pagination Listeners
        btnPrevious.setOnClickListener(v -> {
            // The bounds checks here and in the Next listener keep currentPage within 1 to
            // totalPages, so taps at either end do nothing.
            if (currentPage > 1) {
                currentPage--;
                updatePagination();
            }
        });

        btnNext.setOnClickListener(v -> {
            if (currentPage < totalPages) {
                currentPage++;
                updatePagination();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this::loadData);

        // Load initial data
        loadData();

        return view;
    }

    private void showDatePicker(boolean isFrom) {
        // cal aliases one of the two fields, so the picker's callback writes the chosen day
        // straight into fromCalendar or toCalendar. The time of day is left as it was, which
        // loadData ignores anyway.
        Calendar cal = isFrom ? fromCalendar : toCalendar;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                (view, year, month, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (isFrom) {
                        tvFromDate.setText(userSF.format(cal.getTime()));
                    } else {
                        tvToDate.setText(userSF.format(cal.getTime()));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void loadData() {

        // Only the date parts are sent. The from bound is widened to the start of its day and the
        // to bound to the end of its day, so both chosen days are fully included.
        String fromDateStr = serverSF.format(fromCalendar.getTime()) + " 00:00:00";
        String toDateStr = serverSF.format(toCalendar.getTime()) + " 23:59:59";

        // Also shows the spinner for Search-triggered loads. Each callback path that runs while
        // the fragment is attached turns it off again.
        swipeRefreshLayout.setRefreshing(true);

        Call<DataWin> call;

        // Win history for type 100, bid history otherwise
        if (historyType == 100) {
            call = ApiClass.getClient().winHistory(SharPrefClass.getLoginToken(getContext()),
                    fromDateStr, toDateStr);
        } else {
            call = ApiClass.getClient().bidHistory(SharPrefClass.getLoginToken(getContext()),
                    fromDateStr, toDateStr);
        }

        call.enqueue(new Callback<DataWin>() {
            @Override
            public void onResponse(Call<DataWin> call, Response<DataWin> response) {
                // The response can arrive after the fragment was detached, when getContext and
                // getActivity return null, so such late results are dropped.
                if (!isAdded()) return;

                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    DataWin dataWin = response.body();

                    // A code of "505" ends the session: stored login data is cleared, the sign-in
                    // screen opens and the host activity finishes, skipping the list update.
                    if (dataWin.getCode().equalsIgnoreCase("505")) {
                        SharPrefClass.clearSession(getContext());
                        startActivity(new Intent(getContext(), SignInActivity.class));
                        getActivity().finish();
                        return;
                    }

                    if (dataWin.getStatus().equalsIgnoreCase("success")) {
                        allDataList.clear();
                        allDataList.addAll(dataWin.getData());

                        // Apply Pagination Logic
                        totalPages = (int) Math.ceil((double) allDataList.size() / pageSize);
                        if (totalPages == 0) totalPages = 1;
                        // A fresh result always starts on the first page, even if the user was on
                        // a later one.
                        currentPage = 1;

                        updatePagination();

                        emptyImage.setVisibility(allDataList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A non-success status shows the empty image but leaves the previous
                        // page's rows on screen.
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getContext(), "Error fetching data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataWin> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), "Failed to connect", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updatePagination() {
        // Example: with 23 records, page 3 gives startIndex 20 and endIndex min(30, 23) = 23, so
        // the last page holds 3 items.
        int startIndex = (currentPage - 1) * pageSize;
        int endIndex = Math.min(startIndex + pageSize, allDataList.size());

        pagedDataList.clear();
        // For an empty result, page 1 gives startIndex 0, which is not below size 0, so the page
        // simply stays empty.
        if (startIndex < allDataList.size()) {
            pagedDataList.addAll(allDataList.subList(startIndex, endIndex));
        }

        // The list was changed in place with no per-row ranges, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged();
        tvPaginationStatus.setText("(" + currentPage + "/" + totalPages + ")");
    }
}
