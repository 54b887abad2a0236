/*
 * Fills an agenda header with the time since the last training session and the days left before
 * the first exam. init inflates the layout, stores the context and finds the child views.
 * setContent must run afterwards, because it reads mContext. It takes the last-training timestamp
 * from PreferencesHelper and gets the exam countdown from getNbDayToFirstExam, which parses a date
 * string resource.
 */
package com.cyvivik.digischool.bac.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HeaderAgendaView extends LinearLayout {
	
	private static final boolean DEBUG_MODE = false;
	public static final String TAG = HeaderAgendaView.class.getSimpleName();
	
	private TextView mLastExamDate;
	private TextView mLastExamSince;
	private TextView mLastExamWhether;
	private TextView mDateFirstExam;
	private LinearLayout mAgendaPastille;
	private TextView mNbDay;
	private Context mContext;
	

	public HeaderAgendaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public HeaderAgendaView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_header_agenda, this, true);
		mContext = context;
		
		mLastExamDate = (TextView) findViewById(R.id.last_exam_date);
		mLastExamSince = (TextView) findViewById(R.id.last_exam_since);
		mLastExamWhether = (TextView) findViewById(R.id.last_exam_whether);
		mDateFirstExam = (TextView) findViewById(R.id.date_first_exam);
		mAgendaPastille = (LinearLayout) findViewById(R.id.agenda_pastille);
		mNbDay = (TextView) findViewById(R.id.nb_day);
	}
	
	public void setContent(){
		
		long lastTraining = PreferencesHelper.getLastTraining(mContext);
		if( lastTraining != -1L){
			// Elapsed milliseconds are divided by 86,400,000 and truncated, so 36 hours ago gives
			// 1 and 20 hours ago gives 0.
			int nbDay = (int) ((System.currentTimeMillis() - lastTraining) / (1000 * 60 * 60 * 24)) ;
			
			// A session less than a full day ago, or a future timestamp, gives 0 or less, and the
			// whole last-session block is hidden.
			if( nbDay > 0){
					Date date = new Date(lastTraining);
				    // The date is written with French month names, day first, for example "05 mars
				    // 2024".
				    DateFormat formatter = new SimpleDateFormat("dd MMMM y", Locale.FRANCE); 
				    
				    mLastExamSince.setText(mContext.getResources().getString(R.string.agenda_text_last_exam_1));
				    mLastExamDate.setText(formatter.format(date));
				    
				    mNbDay.setText(String.valueOf(nbDay));
			} else {
				mAgendaPastille.setVisibility(View.GONE);
				mLastExamWhether.setVisibility(View.GONE);
				mLastExamSince.setVisibility(View.GONE);
				mLastExamDate.setVisibility(View.GONE);
				
			}
		} else {
			// -1 means no recorded session: the badge, date and extra line are hidden, and the
			// since-label stays visible to show the never-trained text.
			mAgendaPastille.setVisibility(View.GONE);
			mLastExamWhether.setVisibility(View.GONE);
			mLastExamDate.setVisibility(View.GONE);
			mLastExamSince.setText(mContext.getResources().getString(R.string.never_exam));
		}
		
		  // Each call reads the current time again. When the count is 0 or negative, or parsing
		  // failed (-1), the layout's own text is left in place.
		  if(getNbDayToFirstExam() > 0){
			  mDateFirstExam.setText(mContext.getResources().getString(R.string.date_first_exam, getNbDayToFirstExam()));
		  }
	}
	
	
	/**
	 * Formats a millisecond timestamp with the caller's pattern in the default locale and time
	 * zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDate(long milliSeconds, String dateFormat) {

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	
	/**
	 * Returns -1 when the resource cannot be parsed as day/month/year. Otherwise it returns whole
	 * days truncated toward zero: 2.5 days ahead gives 2, and less than a day ahead gives 0.
	 */
	public int getNbDayToFirstExam(){
		int result = -1 ;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
			Date date = sdf.parse(mContext.getResources().getString(R.string.exam_first_date));
			
			result = (int) ((date.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) ;
		}catch (ParseException e){
			e.printStackTrace();
		}
		return result;		
	}
}
