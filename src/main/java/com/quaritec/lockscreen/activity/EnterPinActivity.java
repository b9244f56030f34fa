package com.quaritec.lockscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaritec.lockscreen.R;

/**
 * A PIN screen (a fragment, despite the name). With setPin it asks for a new PIN twice and stores
 * it when both entries match; otherwise it compares the entry with the stored PIN, or the user may
 * say the PIN is forgotten. The outcome goes to the fragment result "101": "result"
 * (Activity.RESULT_OK or RESULT_CANCELED), "set", "type" as given, and "forget" (1 when forgotten).
 */
public class EnterPinActivity extends Fragment {

    private static final String REQUEST_KEY = "101";
    private static final String PREFERENCES = "com.quaritec.lockscreen";
    private static final String KEY_PIN = "pin";
    private static final String ARG_SET_PIN = "set_pin";
    private static final String ARG_TYPE = "type";
    private static final int PIN_LENGTH = 4;
    private static final String DELETE = "⌫";

    private boolean setPin;
    private int type;
    /** In setPin mode, the first entry waiting for its repeat. */
    private String firstPin;
    private final StringBuilder entered = new StringBuilder();
    private TextView title;
    private TextView dots;

    public static EnterPinActivity newInstance(boolean setPin, int type) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SET_PIN, setPin);
        args.putInt(ARG_TYPE, type);
        EnterPinActivity fragment = new EnterPinActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /** The stored PIN, or null when none is set. */
    @Nullable
    public static String getPin(Context context) {
        return preferences(context).getString(KEY_PIN, null);
    }

    public static void clearPin(Context context) {
        preferences(context).edit().remove(KEY_PIN).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            setPin = args.getBoolean(ARG_SET_PIN, false);
            type = args.getInt(ARG_TYPE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_enter_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.pin_title);
        dots = view.findViewById(R.id.pin_dots);
        title.setText(setPin ? "Придумайте пин-код" : "Введите пин-код");
        showDots();

        GridLayout keys = view.findViewById(R.id.pin_keys);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (String label : labels) {
            if (label.isEmpty()) {
                keys.addView(new Space(requireContext()));
                continue;
            }
            Button key = new Button(requireContext());
            key.setText(label);
            key.setOnClickListener(v -> onKey(label));
            keys.addView(key);
        }

        View forget = view.findViewById(R.id.pin_forget);
        forget.setVisibility(setPin ? View.GONE : View.VISIBLE);
        forget.setOnClickListener(v -> sendResult(Activity.RESULT_OK, 1));
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            if (entered.length() > 0) entered.setLength(entered.length() - 1);
        } else if (entered.length() < PIN_LENGTH) {
            entered.append(key);
        }
        if (entered.length() == PIN_LENGTH) {
            String pin = entered.toString();
            entered.setLength(0);
            onPinEntered(pin);
        }
        showDots();
    }

    private void onPinEntered(String pin) {
        if (setPin) {
            if (firstPin == null) {
                firstPin = pin;
                title.setText("Повторите пин-код");
            } else if (firstPin.equals(pin)) {
                preferences(requireContext()).edit().putString(KEY_PIN, pin).apply();
                sendResult(Activity.RESULT_OK, 0);
            } else {
                sendResult(Activity.RESULT_CANCELED, 0);
            }
        } else if (pin.equals(getPin(requireContext()))) {
            sendResult(Activity.RESULT_OK, 0);
        } else {
            title.setText("Неверный пин-код, попробуйте ещё раз");
        }
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) text.append(i < entered.length() ? '●' : '○');
        dots.setText(text);
    }

    private void sendResult(int result, int forget) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putBoolean("set", setPin);
        bundle.putInt("type", type);
        bundle.putInt("forget", forget);
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
    }
}
