package com.pelsavia.app.register;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavia.R;

@SuppressLint("ValidFragment")
public class VerifyFragment extends Fragment {
    
	private View mView;
	private String mPhone;
	private TextView mPhoneTv;
	/**
	 * Static so that getVerifyCode can read it without an instance. It holds the field from the
	 * most recently created view.
	 */
	private static EditText sCodeEt;
	private Context mContext;
    
	/**
	 * For the framework, which re-creates the fragment with this constructor and its arguments.
	 */
	public VerifyFragment(){}
	
	/**
	 * The context is kept only to look up the input method service. The phone is also kept in the
	 * arguments, for a re-created fragment.
	 */
	public VerifyFragment(Context context, String phone){
		mPhone = phone;
		mContext = context;
		Bundle arguments = new Bundle();
		arguments.putString("phone", phone);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
		// A re-created fragment has only its arguments and its activity.
		mPhone = getArguments().getString("phone");
		mContext = getActivity();
		mView = inflater.inflate(R.layout.register_verify_code_fragment, container, false);
		init();
		return mView;
	}
	
	private void  init(){
		sCodeEt = (EditText) mView.findViewById(R.id.codeEt);
		sCodeEt.requestFocus();
		mPhoneTv = (TextView) mView.findViewById(R.id.verifyCodeTv);
		mView.findViewById(R.id.terms_of_use_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri address = Uri.parse("http://app-legal.example/legal.php");
				Intent openlink = new Intent(Intent.ACTION_VIEW, address);
				startActivity(openlink);
			}
		});
		mPhoneTv.setText(mPhone);
		// Focus stays on the code field, but the soft keyboard is hidden.
		closeKeyboard();
	}
	
	private void closeKeyboard() { 
		InputMethodManager imm =  (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(sCodeEt.getWindowToken(), 0);
	}

    /**
     * Returns the text of the code field from the last inflated fragment. Before any onCreateView
     * runs, sCodeEt is null.
     */
    public static String getVerifyCode(){
    	return sCodeEt.getText().toString();
    }
}
