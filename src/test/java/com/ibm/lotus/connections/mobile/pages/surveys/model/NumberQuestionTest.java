/*
 * Builds a NumberQuestion from parsed question and input XML and renders it into a FrameLayout.
 * Each test then sets the text of its editText and checks what rule conditions, validation and the
 * answer model see. A second, results-style NumberQuestion, built from a field element, records
 * answers and fills a statistics view.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answering a survey's number question: what is typed in the field is what the branching rules
 * and the validation read, and the answer stored for submitting.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberQuestionTest {

    private Context context;
    private NumberQuestion question;

    /**
     * Parses the XML from UTF-8 bytes with the platform's DOM parser and returns the root element.
     */
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A required question with a range of 18 to 65.
        Element questionElem = parse("<question uid=\"q1\" name=\"age\" required=\"true\" min=\"18\" max=\"65\">"
                + "<label>Age</label></question>");
        Element input = parse("<textInput length=\"short\" placeHolder=\"years\"/>");
        question = new NumberQuestion(questionElem, input);
        // Rendered before each test; the tests then type straight into question.editText.
        question.renderInput(context, new FrameLayout(context));
    }

    private RuleCondition condition(String operator, String operand) {
        // A condition on the "age" question with a single operand.
        return new RuleCondition(operator, false, "age", new ArrayList<String>(Arrays.asList(operand)));
    }

    @Test
    public void rulesReadWhatIsTyped() {
        question.editText.setText("30");
        // 30 is greater than 20.
        assertTrue(question.evaluateCondition(condition("greaterThan", "20")));
        // 30 does not equal 31.
        assertFalse(question.evaluateCondition(condition("equals", "31")));

        question.editText.setText("");
        // An empty field matches no condition.
        assertFalse(question.evaluateCondition(condition("notEquals", "31")));
    }

    @Test
    public void validationChecksRequiredAndRange() throws Exception {
        question.editText.setText("");
        // An empty required field gives the "required" message.
        assertEquals(context.getString(com.ibm.lotus.connections.mobile.R.string.survey_question_required),
                question.getValidationError(context));

        question.editText.setText("70");
        // 70 is above the maximum of 65, so an error is returned.
        assertTrue(question.getValidationError(context) != null);

        question.editText.setText("40");
        // 40 lies within 18 to 65 and gives no error.
        assertNull(question.getValidationError(context));
        // The answer is stored as a double.
        assertEquals("40.0", question.createModel().getString("answer"));
    }

    @Test
    public void resultStatisticsCountValuesOfAThousandAndMore() throws Exception {
        NumberQuestion results = new NumberQuestion(parse("<field><name>age</name><uiType>number</uiType></field>"));
        // Records two answers, 1000 and 3000.
        results.recordAnswer("1000");
        results.recordAnswer("3000");
        TextView statistics = new TextView(context);
        // hideView fills the statistics view and makes it visible; 3000 appears with a grouping
        // comma, as "3,000".
        results.hideView(context, statistics);
        assertEquals(View.VISIBLE, statistics.getVisibility());
        assertTrue(statistics.getText().toString(), statistics.getText().toString().contains("3,000"));
    }
}
