package com.renlano.client.android.helpers.parametermodel;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.gameservice.IParameter;
import com.renlano.client.android.views.TimePicker;
import com.renlano.messages.game.parameter.ParameterMessagesContainer;
import com.renlano.messages.game.parameter.ParameterMessagesContainer.ParamType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.edq;
import unnamed.efj;
import unnamed.lw;
import unnamed.ParameterMessage;
import unnamed.ParameterModel;
import unnamed.ParameterScope;
import unnamed.ParameterValueKind;
import unnamed.ParameterValueMessage;
import unnamed.TextHelper;

public class ParameterModelHelper
{
    private static String    TAG = "ParameterModelHelper";

    /*
     * Set of view kinds to represent parameter value. Used as View kind
     * constants.
     */
    public final static class ViewKind
    {
        public static final int BOOLEAN  = 1;
        public static final int DISCRETE = 2;
        public static final int TEXT     = 3;
        public static final int DATE     = 4;

        private final static int[] kinds = {BOOLEAN, DISCRETE, TEXT, DATE};

        protected ViewKind()             { }

        /**
         * A copy is returned so callers cannot change the shared array.
         */
        public static int[] values()     { return kinds.clone(); }
    }

    /**
     * Helper class to represent discrete parameter value and its presenation in
     * the view element (spinner, etc).
     */
    public final static class SpinnerItem
    {
        public final Object value;
        private String      label;

        /**
         * Instantiates a new spinner item with selected value and its label.
         *
         * @param value is parameter value
         * @param label is parameter value presentation within the view element
         */
        public SpinnerItem(Object value, String label)
        {
            this.value = value;
            this.label = label;
        }

        /**
         * Gets label which is a presentation string for the item
         * within the view element (spinner, etc). It uses for representation
         * purposes
         *
         * @return the string representation of the item which is item label.
         */
        @Override
        public final String toString()
        {
            // ArrayAdapter shows each item's toString(), so this label is what the spinner
            // displays.
            return label;
        }
    }

    /**
     * A convenience method which extracts required view elements by IDs and
     * calls {@link #bindParameter(ParameterModel, View, TextView)}
     *
     * @param view with view elements.
     * @param parameter to bind the view elements to.
     * @param valueViewResId is resource ID for value element of the specified
     *            view.
     * @param labelViewResId is resource ID for label element of the specified
     *            view.
     * @return true if parameter is bonded successfully.
     */
    public static boolean bindView(View view,
            final ParameterModel parameter, int valueViewResId, int labelViewResId)
    {
        // The label ID may resolve to null; bindParameter then skips the label.
        return bindParameter(parameter, view.findViewById(valueViewResId),
                (TextView)view.findViewById(labelViewResId));
    }

    /**
     * Determines the kind for the specified parameter view.
     *
     * @param parameter to get view kind for.
     * @return parameter view kind.
     */
    public static int getViewType(ParameterModel parameter)
    {
        // The order matters. BOOLEAN wins over DISCRETE, so a boolean with a value list still gets
        // a check box, and DISCRETE wins over DATE. bindParameter checks in the same order.
        ParameterMessagesContainer.ParamType type = parameter.getType();
        if (type == ParameterMessagesContainer.ParamType.BOOLEAN)
        {
            return ViewKind.BOOLEAN;
        }
        else if (parameter.getValueKind() == ParameterValueKind.DISCRETE)
        {
            return ViewKind.DISCRETE;
        }
        else if (type == ParameterMessagesContainer.ParamType.DATE)
        {
            return ViewKind.DATE;
        }
        else
        {
            return ViewKind.TEXT;
        }
    }

    /**
     * Binds view to the parameter. Fills the view with the parameter value
     * and stores changed values back into the parameter.
     *
     * @param parameter to bind view to.
     * @param view for parameter.
     * @param labelView to show the parameter label in, may be null.
     * @return true if specified parameter block is bonded successfully.
     */
    public static boolean bindParameter(final ParameterModel parameter, View view, TextView labelView)
    {
        if (!parameter.isHidden())
        {
            final ParameterMessagesContainer.ParamType type = parameter.getType();
            if (type == ParameterMessagesContainer.ParamType.BOOLEAN)
            {
                // type = BOOLEAN
                CheckBox cbview = (CheckBox)view;
                // The value must be a non-null Boolean; unboxing null throws NullPointerException.
                cbview.setChecked((Boolean)parameter.getValue());
                cbview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        parameter.setValue(isChecked);
                    }
                });
            }
            else
            {
                // The label is set only for non-boolean kinds and only when non-empty; otherwise
                // labelView keeps its existing text.
                if (labelView != null && !TextHelper.isEmpty((CharSequence) parameter.getLabel()))
                {
                    labelView.setText(parameter.getLabel());
                }
                if (parameter.getValueKind() == ParameterValueKind.DISCRETE)
                {
                    // type = DISCRETE
                    List<SpinnerItem> spinnerItemList = new ArrayList<SpinnerItem>();
                    final List<?> paramValues = parameter.getValues();
                    List<String> paramLabels = parameter.getValueLabels();

                    // Values and labels are paired by index, so getValueLabels() must have at
                    // least as many entries as getValues(). For values [1, 2] and labels ["One"]
                    // this throws IndexOutOfBoundsException.
                    for (int j = 0; j < paramValues.size(); ++j)
                    {
                        spinnerItemList.add(new SpinnerItem(paramValues.get(j), paramLabels.get(j)));
                    }
                    if (view instanceof AbstractWheel)
                    {
                        AbstractWheel wheelView = (AbstractWheel)view;

                        lw spinnerAdapter = new lw(view.getContext(), spinnerItemList.toArray(new SpinnerItem[0]));
                        // Each wheel row is inflated from this layout, with the text placed in its
                        // R.id.text view.
                        spinnerAdapter.a = R.layout.wheel_text_centered;
                        spinnerAdapter.b = R.id.text;
                        wheelView.setViewAdapter(spinnerAdapter);
                        // The current value is preselected before the listener is added, so only
                        // the items the user scrolls to are stored back into the parameter.
                        int selectedItemPosition = paramValues.indexOf(parameter.getValue());
                        if (selectedItemPosition != -1)
                            wheelView.setCurrentItem(selectedItemPosition);
                        wheelView.addChangingListener(new OnWheelChangedListener()
                        {
                            @Override
                            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
                            {
                                parameter.setValue(paramValues.get(newValue));
                            }
                        });
                    }
                    else
                    {
                        final ArrayAdapter<SpinnerItem> spinnerAdapter = new ArrayAdapter<SpinnerItem>(view.getContext(),
                                android.R.layout.simple_spinner_item, spinnerItemList);
                        spinnerAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Spinner spinnerView = (Spinner)view;
                        spinnerView.setAdapter(spinnerAdapter);
                        // indexOf uses equals, so the current value must equal one of the listed
                        // values, boxed type included, to be preselected.
                        int selectedItemPosition = parameter.getValues().indexOf(parameter.getValue());
                        if (selectedItemPosition != -1)
                            spinnerView.setSelection(selectedItemPosition);
                        else
                            spinnerView.setSelection(AdapterView.INVALID_POSITION);

                        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            private boolean first = true;

                            // The spinner reports its initial selection once after the adapter and
                            // selection are set; skipping that first call keeps binding from
                            // writing the current value back into the parameter.
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                            {
                                // ignore first call for set initial value
                                if (first)
                                {
                                    first = false;
                                    return;
                                }
                                SpinnerItem item = (SpinnerItem)parent.getItemAtPosition(position);
                                parameter.setValue(item.value);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {
                            }
                        });
                    }
                }
                else if (type == ParameterMessagesContainer.ParamType.DATE)
                {
                    // Every date binding and both onDateTimeChanged overloads share this one
                    // static Time. Binding replaces it, and each change overwrites all of its
                    // fields, so it holds no state between calls.
                    time = new Time();
                    Long millis = (Long)parameter.getValue();
                    // A null value shows the current date and time but stores nothing until the
                    // user changes a picker.
                    if (millis == null) {
                        time.setToNow();
                    } else {
                        time.set(millis.longValue());
                    }

                    final DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
                        timePicker.setIs24HourView(true);
                        // The view must contain R.id.datePicker and R.id.timePicker children.
                        // DatePicker months are zero-based, like Time.month, so they pass through
                        // unchanged.
                        datePicker.init(time.year, time.month, time.monthDay, new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                onDateTimeChanged(parameter, datePicker, timePicker);
                            }
                        });
                        // The time listener is installed only after the initial hour and minute
                        // are set, so filling the picker does not store a value.
                        timePicker.setCurrentHour(time.hour);
                        timePicker.setCurrentMinute(time.minute);
                        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged() {
                                onDateTimeChanged(parameter, datePicker, timePicker);
                            }
                        });
                    } else {
                        final android.widget.TimePicker timePicker = (android.widget.TimePicker)view.findViewById(R.id.timePicker);
                        timePicker.setIs24HourView(true);
                        datePicker.init(time.year, time.month, time.monthDay, new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                onDateTimeChanged(parameter, datePicker, timePicker);
                            }
                        });
                        timePicker.setCurrentHour(time.hour);
                        timePicker.setCurrentMinute(time.minute);
                        timePicker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(android.widget.TimePicker timePicker, int hourOfDay, int minute) {
                                onDateTimeChanged(parameter, datePicker, timePicker);
                            }
                        });
                    }
                }
                else
                {
                    // type is a something like INT, LONG, etc
                    EditText edView = (EditText)view;
                    // The field shows the current value; the watcher below is added afterwards,
                    // so filling it stores nothing.
                    if (parameter.getValue() != null)
                    {
                        edView.setText(String.valueOf(parameter.getValue()));
                    }
                    if (type == ParameterMessagesContainer.ParamType.INT)
                    {
                        edView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    else if (type == ParameterMessagesContainer.ParamType.LONG)
                    {
                        edView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    if (type == ParameterMessagesContainer.ParamType.INT
                            || type == ParameterMessagesContainer.ParamType.LONG
                            || type == ParameterMessagesContainer.ParamType.STRING)
                    {
                        TextWatcher textWatcher = new TextWatcher()
                        {
                            @Override
                            public void afterTextChanged(Editable e)
                            {
                                // The whole text is stored after every edit; clearing a text
                                // field stores an empty string, not null. A number is stored as
                                // the parameter's type, and a numeric field that holds no number
                                // (an empty one) keeps the last value.
                                try
                                {
                                    if (type == ParameterMessagesContainer.ParamType.INT)
                                        parameter.setValue(Integer.valueOf(e.toString()));
                                    else if (type == ParameterMessagesContainer.ParamType.LONG)
                                        parameter.setValue(Long.valueOf(e.toString()));
                                    else
                                        parameter.setValue(e.toString());
                                }
                                catch (NumberFormatException exc)
                                {
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after)
                            {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                    int before, int count)
                            {
                            }
                        };
                        edView.addTextChangedListener(textWatcher);
                    }
                }
            }
        }
        else
        {
            // A hidden parameter's view is collapsed and its label left as is. The enabled check
            // below still applies to it.
            view.setVisibility(View.GONE);
        }

        if (!parameter.isEnabled()) {
            view.setEnabled(false);
        }

        return (view != null);
    }

    /*
     * Stores the picked date and time into the parameter as milliseconds.
     */
    static void onDateTimeChanged(ParameterModel parameter, DatePicker datePicker, TimePicker timePicker) {
        // Seconds are always reset to 0, so a stored date is a whole minute.
        time.set(0, timePicker.getCurrentMinute(),
                timePicker.getCurrentHour(),
                datePicker.getDayOfMonth(),
                datePicker.getMonth(),
                datePicker.getYear());
        parameter.setValue(time.toMillis(false));
    }

    static void onDateTimeChanged(ParameterModel parameter, DatePicker datePicker, android.widget.TimePicker timePicker) {
        time.set(0, timePicker.getCurrentMinute(),
                timePicker.getCurrentHour(),
                datePicker.getDayOfMonth(),
                datePicker.getMonth(),
                datePicker.getYear());
        parameter.setValue(time.toMillis(false));
    }

    private static Time time = new Time();

    /**
     * Converts parameter model (which is user-defined) into server parameter
     * which is known by server.
     *
     * @param parameter to convert
     * @return server parameter
     */
    public static IParameter toParameter(ParameterModel parameter)
    {
        if (parameter == null)
        {
            return null;
        }

        String paramName = parameter.getName();
        ParameterMessagesContainer.ParamType paramType = parameter.getType();
        Object paramModelValue = parameter.getValue();

        ParameterMessage param = new ParameterMessage();
        param.setName(paramName);
        param.setType(paramType);

        // parameter value/type check
        ParameterValueMessage valueMessage = new ParameterValueMessage();
        // The value must already be of the Java type matching paramType, or the cast throws
        // ClassCastException. DATE travels as a long like LONG. A type not listed here gets an
        // empty value message.
        if (paramType == ParameterMessagesContainer.ParamType.BOOLEAN)
        {
            // BOOLEAN
            valueMessage.setBoolValue((Boolean)paramModelValue);
        }
        else if (paramType == ParameterMessagesContainer.ParamType.INT)
        {
            // INT
            valueMessage.setIntValue((Integer)paramModelValue);
        }
        else if ((paramType == ParameterMessagesContainer.ParamType.LONG) || (paramType == ParameterMessagesContainer.ParamType.DATE))
        {
            // LONG
            valueMessage.setLongValue((Long)paramModelValue);
        }
        else if (paramType == ParameterMessagesContainer.ParamType.STRING)
        {
            // STRING
            valueMessage.setStringValue((String)paramModelValue);
        }
        param.setValue(valueMessage);

        return new IParameter(param);
    }

    /**
     * Converts list of parameter models into server parameters which are
     * known by server.
     *
     * @param generalizedParametersList is the list with generalized parameters.
     *            Uses to extract parameter models.
     * @return list with server parameters
     */
    public static List<IParameter> toParameters(
            List<IGeneralizedParameters> generalizedParametersList)
    {
        // A null input list gives null, not an empty list.
        List<IParameter> iParamList = null;

        if (generalizedParametersList != null)
        {
            iParamList = new ArrayList<IParameter>();
            for (int i = 0; i < generalizedParametersList.size(); i++)
            {
                IGeneralizedParameters gParam = generalizedParametersList.get(i);
                ParameterModel param = gParam.parameter;
                if (param != null)
                {
                    IParameter iParam = toParameter(param);
                    if (iParam != null)
                    {
                        iParamList.add(iParam);
                    }
                    // If parameter is complex, then convert its
                    // members also
                    if (param.isComplex())
                    {
                        // Only one level of members is flattened: members of a member are not
                        // converted. The parent comes before its members in the result.
                        List<ParameterModel> members = param.getMembers();
                        for (ParameterModel member: members)
                        {
                            iParam = toParameter(member);
                            if (iParam != null)
                            {
                                iParamList.add(iParam);
                            }
                        }
                    }
                }
            }
        }
        return iParamList;
    }

    /**
     * Gets parameter model from the list of generalized parameters by
     * parameter's name.
     *
     * @param generalizedParametersList is the list to search in.
     * @param paramName is parameter's name to search.
     * @return generalized parameter if found else null.
     */
    public static ParameterModel findParameter(List<IGeneralizedParameters> generalizedParametersList,
            String paramName)
    {
        // The search is depth-first over every nesting level, and the first match in list order
        // wins. paramName must not be null.
        if (generalizedParametersList != null)
        {
            for (int k = 0; k < generalizedParametersList.size(); k++)
            {
                IGeneralizedParameters gParams = generalizedParametersList.get(k);
                ParameterModel param = findNestedParameter(gParams.parameter, paramName);
                if (param != null)
                {
                    return param;
                }
            }
        }
        return null;
    }

    /*
     * Finds parameter model in nested models of given model.
     */
    private static ParameterModel findNestedParameter(ParameterModel param, String name)
    {
        if (param != null)
        {
            if (name.equals(param.getName())) {
                return param;
            }
            if (param.isComplex())
            {
                List<ParameterModel> complexParameterMembers = param.getMembers();
                for (ParameterModel member: complexParameterMembers)
                {
                    param = findNestedParameter(member, name);
                    if (param != null)
                    {
                        return param;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets list with parameter messages of the generalized parameters with
     * the specified scope.
     *
     * @param scope of the parameters to collect.
     * @param generalizedParametersList is the list to search in.
     * @return list with parameter messages
     */
    public static List<ParameterMessage> getMessages(ParameterScope scope,
            List<IGeneralizedParameters> generalizedParametersList)
    {
        List<IParameter> parameterList = null;
        // The list and each entry's parameter must be non-null here. Each match is wrapped in a
        // one-item list so toParameters also adds its complex members.
        for (Iterator<IGeneralizedParameters> iterator = generalizedParametersList.iterator(); iterator.hasNext();)
        {
            IGeneralizedParameters generalizedParam = iterator.next();
            if (generalizedParam.parameter.getScope() == scope)
            {
                List<IGeneralizedParameters> list = new ArrayList<IGeneralizedParameters>();
                list.add(generalizedParam);
                List<IParameter> iParameterList = ParameterModelHelper.toParameters(list);
                if (parameterList == null)
                {
                    parameterList = new ArrayList<IParameter>();
                }
                parameterList.addAll(iParameterList);
            }
        }

        // Null is returned, not an empty list, when no parameter has the given scope.
        List<ParameterMessage> result = null;
        if (parameterList != null)
        {
            result = new ArrayList<ParameterMessage>(parameterList.size());
            for (IParameter iParameter : parameterList)
            {
                result.add(iParameter.getMessage());
            }
        }
        return result;
    }

    /**
     * Selects value which is less than specified in the specified parameter
     * model. Use this to set parameter value from the list of allowed values.
     *
     * @param parameter to select for it.
     * @param max is maximal value.
     */
    public static <T> void selectValue(ParameterModel parameter, T max)
    {
        // The first entry is taken without comparing it. After that, the last later entry strictly
        // below max wins by position, not by size. For values [10, 50, 20] and max 30 the result
        // is 20; for [40, 60] and max 30 it is 40. Entries must be Comparable with max's type. An
        // empty list leaves the value unchanged.
        List<?> values = parameter.getValues();
        if (!values.isEmpty())
        {
            Object selectedValue = values.get(0);
            for (int i = 1; i < values.size(); ++i)
            {
                Object candidate = values.get(i);
                @SuppressWarnings("unchecked")
                int comparison = ((Comparable<Object>)candidate).compareTo(max);
                if (comparison < 0)
                {
                    selectedValue = candidate;
                }
            }
            parameter.setValue(selectedValue);
        }
    }

    public static void saveParameters(SharedPreferences sp, List<IGeneralizedParameters> gList, String prefName)
    {
        // Only enabled top-level parameters are saved; members of complex parameters are not. The
        // map is keyed by name, so with duplicate names the later one wins.
        Map<String, ParamValueDesc> paramValues = new HashMap<String, ParamValueDesc>();
        for (int k = 0; k < gList.size(); k++)
        {
            IGeneralizedParameters gParams = gList.get(k);
            ParameterModel param = gParams.parameter;
            if (param != null && param.isEnabled())
            {
                paramValues.put(param.getName(), new ParamValueDesc(param.getType(), param.getValue()));
            }
        }
        // commit() writes synchronously, so the value is on disk when this returns.
        sp.edit().putString(prefName, new edq().a(paramValues)).commit();
    }

    public static void restoreParameters(SharedPreferences sp, List<IGeneralizedParameters> gList, String prefName)
    {
        // Nothing is stored yet under prefName, so every parameter keeps its current value.
        String paramsJson = sp.getString(prefName, null);
        if (paramsJson != null)
        {
            try
            {
                Type type = new efj<HashMap<String, ParamValueDesc>>(){}.b;
                Map<String, ParamValueDesc> paramValues = new edq().a(paramsJson, type);
                for (int k = 0; k < gList.size(); k++)
                {
                    IGeneralizedParameters gParams = gList.get(k);
                    ParameterModel param = gParams.parameter;
                    // Disabled parameters and names absent from the stored map are left untouched.
                    if ((param != null) && param.isEnabled() && paramValues.containsKey(param.getName()))
                    {
                        ParamValueDesc paramValueDesc = paramValues.get(param.getName());
                        Object paramModelValue;
                        // The type saved with the value decides the conversion, not the
                        // parameter's current type. BOOLEAN gives false for any text other than
                        // "true", null included.
                        switch (paramValueDesc.type)
                        {
                        case BOOLEAN:
                            paramModelValue = Boolean.valueOf(paramValueDesc.value);
                            break;
                        case INT:
                            paramModelValue = paramValueDesc.value != null ? Integer.valueOf(paramValueDesc.value) : null;
                            break;
                        case DATE:
                        case LONG:
                            // A value saved as null, such as a date not yet picked, comes back null.
                            paramModelValue = paramValueDesc.value != null ? Long.valueOf(paramValueDesc.value) : null;
                            break;
                        case STRING:
                            paramModelValue = paramValueDesc.value;
                            break;
                        default:
                            paramModelValue = paramValueDesc.value;
                            break;
                        }
                        param.setValue(paramModelValue);
                    }
                }
            }
            catch (Throwable exc)
            {
                Log.w(TAG, "Can't restore generalized parameters from settings. Clearing them: " + paramsJson, exc);
                sp.edit().remove(prefName).commit();
            }
        }
    }

    public static class ParamValueDesc
    {
        ParamType type;
        String    value;

        public ParamValueDesc(ParamType type, Object value)
        {
            this.type = type;
            // Values are kept as text so each type round-trips through one field. For example,
            // 1500L becomes "1500" and true becomes "true"; null stays null.
            this.value = (value != null ? String.valueOf(value) : null);
        }
    }
}
