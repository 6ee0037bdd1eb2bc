/*
 * Reads survey and question records from the surveys content provider, turns their XML into
 * Question, Rule and label objects, and writes answers back. parseQuestions pairs each field in
 * the question content with the metadata element that shares its uid, which decides the Question
 * subclass. parseResults instead builds questions from results metadata, then feeds each record's
 * answers to the question whose notification title matches the answer's tag. restoreAnswers and
 * saveAnswer move saved answers between JSON, the questions and the provider rows. The view checks
 * let community owners through and judge other users by the survey's who-can-view and
 * when-can-view settings, optionally explaining a refusal in a dialog.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.surveys.model.CheckboxQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.CurrencyQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.DateQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.InstructionQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.NumberQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Question;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Rule;
import com.ibm.lotus.connections.mobile.pages.surveys.model.RuleCondition;
import com.ibm.lotus.connections.mobile.pages.surveys.model.MultiChoiceQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.ChoiceQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.TextQuestion;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.ibm.lotus.connections.mobile.surveys.SurveyResults;
import com.pelrara.android.common.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SurveyUtils
{
    /**
     * The provider path is built from site uid then survey uid; the result is the first row read
     * into a Survey, or null.
     */
    public static Survey loadSurvey(Context context, String siteUid, String surveyUid)
    {
        return readSurvey(context, SurveysProvider.buildSurveyPath(siteUid, surveyUid));
    }

    /**
     * Returns null when the context is null, when the query yields no cursor or no rows, or when
     * the query or read throws; the cursor is closed in every case.
     */
    private static Survey readSurvey(Context context, Uri uri) {
        Survey survey = null;
        if (context == null) return survey;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                survey = new Survey();
                survey.read(cursor);
            }
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
            // Reset so that a Survey whose read failed partway is not handed back.
            survey = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return survey;
    }

    /**
     * Returns null when there is no content or when parsing fails with one of the caught
     * exceptions. Otherwise the list holds one question per element field whose uid is found in
     * the metadata, in field order, with instruction items then spliced in by cell position.
     */
    protected static ArrayList<Question> parseQuestions(SurveyQuestions questions) {
        ArrayList<Question> questionList = null;
        if (questions.getContent() == null) {
            AppLogger.logFine("survey question null", new Object[0]);
            return questionList;
        }
        try {
            questionList = new ArrayList<>();

            String strQuestion = questions.getContent().getText();
            DocumentBuilder documentBuilderQuestion = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document documentQuestion = documentBuilderQuestion.parse(new ByteArrayInputStream(strQuestion.getBytes()));
            if (documentQuestion == null) {
                AppLogger.logFine("problem parsing survey content", new Object[0]);
                return null;
            }

            // Only the first fields element is used, and only its element children become
            // questions.
            NodeList nodeListFields = documentQuestion.getElementsByTagName("fields");
            Node nodeFields = nodeListFields.item(0);

            String strMetadata = questions.getMetadata();
            // The same builder parses the metadata, which is a separate XML string from the
            // content.
            Document documentMetadata = documentBuilderQuestion.parse(new ByteArrayInputStream(strMetadata.getBytes()));
            if (documentMetadata == null) {
                AppLogger.logFine("problem parsing survey metadata", new Object[0]);
            }

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // Node type 1 is Node.ELEMENT_NODE, so text and comment nodes between fields are
            // skipped.
            for (Node node = nodeFields.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() != 1) continue;
                Element element1 = (Element)node;
                String idExpression = "//*[@uid=\"" + element1.getAttribute("uid") + "\"]";
                XPathExpression expression = xpath.compile(idExpression);
                Element metaElement = (Element)expression.evaluate(documentMetadata, XPathConstants.NODE);
                if (metaElement == null) continue;
                Question question = createQuestionWithMeta(element1, metaElement);
                if (question != null) {
                    questionList.add(question);
                }
            }

            // Insert each processing instruction at the position of its cell
            NodeList nodes = documentMetadata.getElementsByTagName("cell");
            // The cell's index among all cell elements in the metadata is used as the list
            // position. For example, with three questions, an instruction in cell 1 is inserted at
            // position 1 and pushes the others back, while one in cell 5 is appended. Insertions
            // shift later positions, so cells are processed in document order.
            for (int i = 0; i < nodes.getLength(); i++) {
                NodeList list = nodes.item(i).getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if (node.getNodeType() != 1) continue;
                    Element element = (Element)node;
                    if (!element.getTagName().equals("processingInstruction")) continue;
                    // ArrayList.add(index, item) throws when index exceeds the size, so larger
                    // indexes append instead; index equal to size appends through the second
                    // branch.
                    if (i > questionList.size())
                        questionList.add(new InstructionQuestion(element));
                    else
                        questionList.add(i, new InstructionQuestion(element));
                    // At most one processing instruction is taken from each cell.
                    break;
                }
            }
            return questionList;

        } catch (ParserConfigurationException e) {
            AppLogger.logFineThrowable(e);

        } catch (SAXException e) {
            AppLogger.logFineThrowable(e);

        } catch (IOException e) {
            AppLogger.logFineThrowable(e);

        } catch (XPathExpressionException e) {
            AppLogger.logFineThrowable(e);
        }
        return null;
    }

    /**
     * The metadata element's tag name picks the question class, and each class is built from both
     * the field element and the metadata element. An unknown tag is logged and gives null, which
     * parseQuestions skips.
     */
    private static Question createQuestionWithMeta(Element questionNode, Element metaNode)
    {
        Question question = null;
        String tagName = metaNode.getTagName();
        switch (tagName) {
        case "textField":
        case "textArea":
            question = new TextQuestion(questionNode, metaNode);
            break;
        case "selectOne":
        case "dropdown":
            question = new ChoiceQuestion(questionNode, metaNode);
            break;
        case "selectMany":
            question = new MultiChoiceQuestion(questionNode, metaNode);
            break;
        case "number":
            question = new NumberQuestion(questionNode, metaNode);
            break;
        case "currency":
            question = new CurrencyQuestion(questionNode, metaNode);
            break;
        case "checkbox":
            question = new CheckboxQuestion(questionNode, metaNode);
            break;
        case "date":
            question = new DateQuestion(questionNode, metaNode);
            break;
        default:
            AppLogger.logFine("Unknown question type: %s", new Object[] { tagName });
        }
        return question;
    }

    /**
     * Returns null when the survey has no rules string, and an empty list when either ruleDefs or
     * ruleRefs is missing. Otherwise each element child of the first ruleDefs becomes a Rule and
     * receives the whole ruleRefs child list. On a parse error the trace is printed and the list
     * built so far is returned.
     */
    protected static ArrayList<Rule> parseRules(SurveyQuestions questions)
    {
        ArrayList<Rule> result = null;
        String strRule = questions.getRules();
        if (strRule == null) {
            AppLogger.logFine("survey rules null", new Object[0]);
            return result;
        }
        ArrayList<Rule> rules = new ArrayList<>();
        try
        {
            // The stored rules are a fragment with sibling elements; XML needs a single root, so
            // they are wrapped before parsing.
            strRule = "<rules>" + strRule + "</rules>";

            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(new ByteArrayInputStream(strRule.getBytes()));
            if (document == null) {
                AppLogger.logFine("problem parsing survey rules", new Object[0]);
                return result;
            }

            // Only the first ruleDefs and the first ruleRefs elements are read.
            Node ruleDefsNode = document.getElementsByTagName("ruleDefs").item(0);
            Node ruleRefsNode = document.getElementsByTagName("ruleRefs").item(0);
            if (ruleDefsNode == null || ruleRefsNode == null) {
                AppLogger.logFine("survey rules incomplete", new Object[0]);
                return rules;
            }
            NodeList ruleDefs = ruleDefsNode.getChildNodes();
            NodeList ruleRefs = ruleRefsNode.getChildNodes();

            for (int j = 0; j < ruleDefs.getLength(); j++) {
                Node node = ruleDefs.item(j);
                if (node.getNodeType() != 1) continue;
                rules.add(new Rule((Element)node, ruleRefs));
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rules;
    }

    /**
     * Looks in the first actions element for the first element child whose action attribute is
     * submit and that has a label attribute, and returns that label. The result is null when there
     * is no content, no such action, or any exception; a document without an actions element also
     * ends in the catch.
     */
    protected static String parseSubmitLabel(SurveyQuestions questions) {
        String str = null;
        String strQuestionText = questions.getContent() != null ? questions.getContent().getText() : null;

        if (strQuestionText == null) {
            AppLogger.logFine("survey questions content is null", new Object[0]);
            return str;
        }

        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document documentQuestion = documentBuilder.parse(new ByteArrayInputStream(strQuestionText.getBytes()));
            if (documentQuestion == null) {
                AppLogger.logFine("problem parsing survey questions for submit label", new Object[0]);
                return str;
            }

            NodeList actionsNodeList = documentQuestion.getElementsByTagName("actions").item(0).getChildNodes();
            for (int i = 0; i < actionsNodeList.getLength(); i++) {
                Node actionNode = actionsNodeList.item(i);
                if (actionNode.getNodeType() != 1) {
                    continue;
                }
                NamedNodeMap attributes = actionNode.getAttributes();
                Node readNode = attributes.getNamedItem("action");
                if ((readNode == null) || (!"submit".equals(readNode.getNodeValue())))
                {
                    continue;
                }
                Node labelNode = attributes.getNamedItem("label");
                if (labelNode == null) {
                    continue;
                }
                str = labelNode.getNodeValue();
                break;
            }
        }
        catch (Exception e) {
            AppLogger.logFineThrowableMessage(e, "parseSubmitLabel", new Object[0]);
        }
        return str;
    }

    /**
     * Returns null when the record count is zero or negative, or when anything throws. Questions
     * come only from metadata fields of a choice type. Each answer inside a record is then given
     * to the first question whose notification title equals the answer's tag name, and answers
     * with no match are dropped.
     */
    protected static List<Question> parseResults(SurveyResults results) {
        List<Question> questionList = null;
        int recordCount = results.getRecordCountAsInt();
        if (recordCount <= 0)
        {
            AppLogger.logFine("No survey results", new Object[0]);
            return questionList;
        }
        try
        {
            String strMetadata = results.getMetadata();
            String strRecords = results.getRecords();

            // Metadata and records are stored as fragments with several top-level elements, so
            // each gets a root element before it is parsed.
            strMetadata = "<metadata>" + strMetadata + "</metadata>";
            strRecords = "<records>" + strRecords + "</records>";

            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document docMetadata = documentBuilder.parse(new ByteArrayInputStream(strMetadata.getBytes()));
            Node nodeMetadata = docMetadata.getElementsByTagName("metadata").item(0);
            NodeList metadataFieldList = nodeMetadata.getChildNodes();
            questionList = new ArrayList<>();

            int i1 = metadataFieldList.getLength();
            for (int i2 = 0; i2 < i1; i2++) {
                Node field = metadataFieldList.item(i2);
                if (field.getNodeType() != 1)
                    continue;
                Element metaElement = (Element)field;

                // The first uiType descendant's text, or an empty string if there is none, which
                // isChoiceType treats as false.
                String elementText = getElementText(metaElement, "uiType");

                if (!(isChoiceType(elementText))) continue;
                Question question = createQuestion(elementText, metaElement);
                // Each question gets the total record count before any answers are recorded.
                question.execute(recordCount);

                questionList.add(question);
            }

            Document docRecords = documentBuilder.parse(new ByteArrayInputStream(strRecords.getBytes()));
            Node nodeRecords = docRecords.getElementsByTagName("records").item(0);
            NodeList recordsNodeList = nodeRecords.getChildNodes();

            int ii1 = recordsNodeList.getLength();
            for (int i2 = 0; i2 < ii1; i2++) {
                Node record = recordsNodeList.item(i2);
                if (record.getNodeType() != 1) continue;
                // Each element child of a record is one answer, keyed by its tag name.
                NodeList Records = record.getChildNodes();

                int recordNum = Records.getLength();
                for (int recordNum2 = 0; recordNum2 < recordNum; recordNum2++)
                {
                    Node answerNode = Records.item(recordNum2);
                    if (answerNode.getNodeType() == 1) {
                        String recordTagName = ((Element)answerNode).getTagName();
                        // Every answer scans the question list linearly, so the cost grows with
                        // answers times questions.
                        Iterator<Question> iterator = questionList.iterator();
                        while (iterator.hasNext()) {
                            Question matchQuestion = iterator.next();
                            String questionTitle = matchQuestion.getNotificationTitle();
                            if (recordTagName.equals(questionTitle)) {
                                String answerContent = answerNode.getTextContent();
                                matchQuestion.recordAnswer(answerContent);
                                break;

                            }
                        }
                    }
                }

            }

        }
        catch (Exception e)
        {
            AppLogger.logFineThrowable(e);
            // Reset so that a partly filled list is not returned after a failure.
            questionList = null;
        }
        return questionList;
    }

    /**
     * True only for selectOne, dropdown, selectMany, currency, number and checkbox; text fields,
     * text areas, dates and any unknown type give false.
     */
    private static boolean isChoiceType(String type)
    {
        boolean b = true;
        switch (type) {
        case "textField":
        case "textArea":
        case "date":
            b = false;
            break;
        case "selectOne":
        case "dropdown":
        case "selectMany":
        case "currency":
        case "number":
        case "checkbox":
            b = true;
            break;
        default:
            b = false;
        }
        return b;
    }

    /**
     * Builds a question from the metadata element alone. An unknown type throws
     * IllegalArgumentException; parseResults calls this only after isChoiceType has passed.
     */
    private static Question createQuestion(String type, Element metaElement)
    {
        Question question;
        switch (type) {
        case "selectOne":
        case "dropdown":
            question = new ChoiceQuestion(metaElement);
            break;
        case "selectMany":
            question = new MultiChoiceQuestion(metaElement);
            break;
        case "currency":
            question = new CurrencyQuestion(metaElement);
            break;
        case "number":
            question = new NumberQuestion(metaElement);
            break;
        case "checkbox":
            question = new CheckboxQuestion(metaElement);
            break;
        case "textField":
        case "textArea":
            question = new TextQuestion(metaElement);
            break;
        case "date":
            question = new DateQuestion(metaElement);
            break;
        default:
            throw new IllegalArgumentException("unknown survey question type");
        }

        return question;
    }

    /**
     * getElementsByTagName searches all descendants in document order, not just direct children,
     * so the first match at any depth is returned, or null when there is none.
     */
    public static Element findElement(Element element, String localName)
    {
        Element result = null;
        NodeList nodeList = element.getElementsByTagName(localName);
        if (nodeList.getLength() > 0) {
            Node node = nodeList.item(0);
            if (node.getNodeType() == 1) {
                result = (Element)node;
            }
        }
        return result;
    }

    /**
     * Returns an empty string rather than null when the element is missing; getTextContent joins
     * the text of all descendants of the match.
     */
    public static String getElementText(Element element, String localName)
    {
        String str = "";
        Element child = findElement(element, localName);
        if (child != null) {
            str = child.getTextContent();
        }
        return str;
    }

    /**
     * Returns the index of the last question whose answer was restored, or -1 if none was
     * restored. For example, with five questions and saved answers for positions 0 and 2, the
     * result is 2. After a JSONException it returns whatever index had been reached, which is -1
     * if the error came while building the map.
     */
    public static int restoreAnswers(String json, List<Question> questions)
    {
        int i = -1;
        try {
            JSONArray resultsArray = new JSONArray(json);
            HashMap<String, JSONObject> resultsMap = new HashMap<>();

            int j = 0;
            for (j = 0; j < resultsArray.length(); j++)
            {
                JSONObject resultObject = resultsArray.getJSONObject(j);
                // Entries without a uid, or with an empty one, are ignored; with duplicate uids
                // the later entry replaces the earlier one in the map.
                String uid = resultObject.optString("uid");
                if (TextUtils.isEmpty(uid)) continue;
                resultsMap.put(uid, resultObject);
            }

            for (j = 0; j < questions.size(); j++) {
                Question question = questions.get(j);
                // The value returned by prepare() is the key looked up among the saved uids, so it
                // must match the uid strings written in the JSON.
                String preparedQuestion = question.prepare();
                JSONObject resultObject = resultsMap.get(preparedQuestion);
                // Only saved entries that contain an answer key are applied; others leave the
                // question unchanged.
                if ((resultObject == null) || (!(resultObject.has("answer")))) continue;
                question.setAnswer(resultObject);
                i = j;
            }
        }
        catch (JSONException e)
        {
            AppLogger.logFineThrowableMessage(e, "restoreAnswers: %s", new Object[] { json });
        }
        return i;
    }

    /**
     * A null or empty answers string clears ANSWERS on the question row and INPROGRESS on the
     * survey row. Otherwise it stores the answers and sets INPROGRESS to true. Each row is updated
     * only if its query returns a row. Note that the question URI takes survey uid first while the
     * survey path takes site uid first.
     */
    public static void saveAnswer(Context context, String surveyUid, String siteUid, String answers)
    {
        boolean clearAnswers = TextUtils.isEmpty(answers);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = SurveysProvider.buildQuestionUri(surveyUid, siteUid);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                ContentValues values = new ContentValues(1);
                if (clearAnswers)
                    values.putNull("ANSWERS");
                else {
                    values.put("ANSWERS", answers);
                }
                resolver.update(uri, values, null, null);
            }
            // The first cursor is closed here before the variable is reused; the finally block
            // closes whichever cursor the variable holds when it runs.
            if (cursor != null) cursor.close();
            uri = SurveysProvider.buildSurveyPath(siteUid, surveyUid);
            cursor = resolver.query(uri, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                ContentValues values = new ContentValues(1);
                if (clearAnswers)
                    values.putNull("INPROGRESS");
                else {
                    values.put("INPROGRESS", Boolean.valueOf(true));
                }
                resolver.update(uri, values, null, null);
            }
        } finally {
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Returns null when the query gives no cursor or no row. Unlike readSurvey, exceptions from
     * the query or the read are not caught here.
     */
    public static SurveyQuestions loadQuestions(Context context, String surveyUid, String siteUid)
    {
        SurveyQuestions questions = null;
        Cursor cursor = context.getContentResolver().query(SurveysProvider.buildQuestionUri(surveyUid, siteUid), null, null, null, null);
        if (cursor != null)
            try {
                if (cursor.moveToFirst()) {
                    questions = new SurveyQuestions();
                    questions.read(cursor);
                }
            }
            finally {
                if (cursor != null) cursor.close(); 
            }

        return questions;
    }

    /**
     * Returns the text between the first slash and the first dot, for example a/b.c gives b. With
     * no slash it starts at index 0. It throws StringIndexOutOfBoundsException when there is no
     * dot or the first dot comes before the first slash.
     */
    public static String extractFieldName(String fieldName) {
        return fieldName.substring(fieldName.indexOf("/") + 1, fieldName.indexOf("."));
    }

    /**
     * True when any condition's source equals the field name. For conditions with a person field,
     * it is also true when an operand starting with field:P_ yields the field name through
     * extractFieldName. The search stops at the first match.
     */
    public static boolean isFieldReferenced(Rule rule, String fieldName) {
        Iterator conditionIterator = rule.conditions.iterator();
        boolean referenced = false;
        while (conditionIterator.hasNext()) {
            RuleCondition condition = (RuleCondition)conditionIterator.next();
            if (fieldName.equals(condition.source))
            {
                referenced = true;
                break;
            }
            if (!(condition.hasPersonField)) continue;
            Iterator lif = condition.operands.iterator();
            while (lif.hasNext()) {
                String operand = (String)lif.next();
                if (!(operand.startsWith("field:P_")))
                    continue;
                if (!(fieldName.equals(extractFieldName(operand)))) continue;
                referenced = true;
                break;
            }

            // The inner break leaves only the operand loop, so this check ends the condition loop
            // once a match is found.
            if (!(referenced)) continue;
            break;
        }

        return referenced;
    }

    /**
     * Reads the survey from the cursor's current row, so the cursor must already be positioned on
     * a row.
     */
    public static boolean allowsRetake(Cursor cursor) {

        Survey field = new Survey();
        field.read(cursor);
        return allowsRetake(field);
    }

    /**
     * Retaking is refused only when submission is not anonymous, a completed value is present and
     * the survey allows one item per user; any other combination allows it.
     */
    public static boolean allowsRetake(Survey field) {
        return field.getAnonymousSubmitAsBoolean() || TextUtils.isEmpty(field.getCompleted()) || !field.getOneItemPerUserAsBoolean();
    }

    public static boolean canViewSurvey(Activity activity, Survey field, String communityUid) {
        return canViewSurvey(activity, field, communityUid, true);
    }

    /**
     * Owners of the community always pass; for everyone else the survey's settings decide.
     */
    public static boolean canViewSurvey(Activity activity, Survey field, String communityUid, boolean showMsg) {
        String role = CommunityUtils.getMemberRole(activity, communityUid);
        boolean isOwner = CommunityUtils.isOwnerRole(role);
        return checkSurveyAccess(activity, field, isOwner, showMsg);
    }

    /**
     * Non-owners are allowed only when who-can-view is all, ignoring case. If when-can-view is
     * close, a close date must exist; without one the user is refused and, if showMsg is set, told
     * results come later, with the end date. For any other when-can-view value, the user must have
     * a completed date, and a refusal shows no message. When who-can-view is not all, the user is
     * always refused; with showMsg the dialog shows the completed date, else the close date, else
     * nothing.
     */
    public static boolean checkSurveyAccess(Activity activity, Survey field, boolean isOnwer, boolean showMsg) {
        boolean canView = true;
        if (!isOnwer) {
            String title = field.getTitle().getText();
            Date completed = null;
            String whoCanView = field.getWhoCanView();
            String whatCanView = field.getWhenCanView();
            Date closeDate = field.getCloseDateAsDate();
            if ("all".equalsIgnoreCase(whoCanView)) {
                if ("close".equalsIgnoreCase(whatCanView)) {
                    if (closeDate == null) {
                        if (showMsg) {
                            Date endDate = field.getEndDateAsDate();
                            String messageStrh = ConnectionsApplication.getUiConfig().formatText(title);
                            showDateMessage(activity, R.string.survey_results_later, messageStrh, endDate);
                        }
                        canView = false;
                    }
                } else {
                    completed = field.getCompletedAsDate();
                    if (completed == null)
                        canView = false;
                }
            } else {
                canView = false;
                if (showMsg) {
                    completed = field.getCompletedAsDate();
                    if (completed != null) {
                        showDateMessage(activity, R.string.survey_taken, ConnectionsApplication.getUiConfig().formatText(title), completed);
                    } else if (closeDate != null)
                        showDateMessage(activity, R.string.survey_ended_on, ConnectionsApplication.getUiConfig().formatText(title), closeDate);
                }
            }
        }
        return canView;
    }

    /**
     * Owners may always see questions. Others may see them only when who-can-view is all and
     * either a close date exists or when-can-view is not close. The else belongs to the inner if,
     * so it applies only when there is no close date. Unlike checkSurveyAccess, no completed date
     * is needed and no message is shown.
     */
    public static boolean canViewQuestions(Activity activity, SurveyQuestions field, String communityUid) {
        String role = CommunityUtils.getMemberRole(activity, communityUid);
        boolean isOwner = CommunityUtils.isOwnerRole(role);
        boolean canView = isOwner;
        if (!canView) {
            String whoCanView = field.getWhoCanView();
            String whatCanView = field.getWhenCanView();
            if ("all".equalsIgnoreCase(whoCanView))
                if (field.getCloseDateAsDate() != null)
                    canView = true;
                else if (!("close".equalsIgnoreCase(whatCanView)))
                    canView = true;
        }
        return canView;
    }

    /**
     * Any exception while reading the row or checking access is logged and gives false.
     */
    public static boolean canViewSurveyCursor(Activity activity, Cursor cursor, String communityUid) {
        boolean canView = false;
        try {
            Survey field = new Survey();
            field.read(cursor);
            canView = canViewSurvey(activity, field, communityUid);
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
        return canView;
    }

    /**
     * A null date yields an empty string; other dates are passed on to the relative date
     * formatter.
     */
    public static CharSequence formatDate(Context ctx, Date date) {
        CharSequence csDate = "";
        if (date != null) {
            csDate = TextFormatUtils.formatRelativeDate(ctx, date, 60000L, 0L);
        }
        return csDate;
    }
    public static void showMessage(Context ctx, String message) {
        AlertDialogs.create(ctx, message).show();
    }
    /**
     * The string resource is formatted with two arguments, the text and the formatted date, so it
     * needs two placeholders; a null date becomes an empty string.
     */
    public static void showDateMessage(Context ctx, int resId, String arg1, Date date) {
        String msg = ctx.getString(resId, new Object[] { arg1, formatDate(ctx, date) });

        showMessage(ctx, msg);
    }
}
