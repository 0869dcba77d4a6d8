/*
 * The replacement place service's actions for forms and surveys (see PlaceService).
 *
 * Surveys (tables Survey, SurveyQuestion, SurveyItem) are kept under the code the survey screens
 * send; a participation (SurveyResponse) gives a response id under which the answers
 * (SurveyAnswer) are kept, and the reports count what is kept. A survey is offered for answering
 * (AppEnqStatut 1) while it is open and the device has not taken part yet, else its report.
 *
 * Forms (tables Form, FormQuestion, FormItem) are kept under the app code; saving a form gives a
 * response (FormResponse) under which its answers (FormAnswer) and the messages about it
 * (FormExchange) are kept. A device's responses make its list of forms; a message is taken only
 * about a response whose form allows exchanges.
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import placeservice.PlaceService.Row;

final class FormActions {

    private FormActions() {
    }

    static void register(PlaceService service) {
        registerSurveys(service);
        registerForms(service);
    }

    // ------------------------------------------------------------------ surveys

    private static void registerSurveys(PlaceService service) {
        service.action("PlaceApplicationSurveyList", (s, r) -> {
            List<Row> surveys = new ArrayList<>();
            for (Row survey : s.select("Survey", "code", param(r, "thecode"), "Langue", param(r, "thelangue"))) {
                boolean answered = !s.select("SurveyResponse", "AppEnqId", survey.field("AppEnqId"),
                        "MobileId", param(r, "themobileid")).isEmpty();
                Row row = new Row();
                row.put("AppEnqId", survey.field("AppEnqId"));
                row.put("AppEnqTitle", survey.field("AppEnqTitle"));
                row.put("AppEnqStatut", survey.field("Open").equals("1") && !answered ? "1" : "0");
                surveys.add(row);
            }
            return surveys;
        });
        service.action("PlaceApplicationSurveyQuestion", (s, r) -> s.select("Survey", "AppEnqId", param(r, "surveyId"),
                "code", param(r, "thecode")).isEmpty() ? List.of()
                : without(s.select("SurveyQuestion", "AppEnqId", param(r, "surveyId"), "Langue", param(r, "thelangue")),
                        "AppEnqId", "Langue"));
        service.action("PlaceApplicationQuestionItem", (s, r) -> without(
                s.select("SurveyItem", "AppQuestId", param(r, "questionId"), "Langue", param(r, "thelangue")),
                "AppQuestId", "Langue"));
        // a participation in an open survey, once per device: its response id
        service.action("PlaceApplicationSurveyParticipate", (s, r) -> {
            Row survey = s.find("Survey", "AppEnqId", param(r, "surveyId"));
            if (survey == null || !survey.field("Open").equals("1")
                    || !s.select("SurveyResponse", "AppEnqId", param(r, "surveyId"), "MobileId", param(r, "MobileId")).isEmpty()) {
                return List.of();
            }
            Row response = new Row();
            response.put("AppRespId", nextId(s, "SurveyResponse", "AppRespId"));
            response.put("AppEnqId", param(r, "surveyId"));
            response.put("MobileId", param(r, "MobileId"));
            s.insert("SurveyResponse", response);
            return List.of(Row.text(response.get("AppRespId")));
        });
        service.action("PlaceAppSurveyText", (s, r) -> keepSurveyAnswer(s, r, "Text", param(r, "MyResponse")));
        service.action("PlaceAppSurveyDate", (s, r) -> keepSurveyAnswer(s, r, "Date", param(r, "MyResponse")));
        service.action("PlaceAppSurveyItem", (s, r) -> {
            Row item = s.find("SurveyItem", "AppQItemId", param(r, "ItemId"));
            if (item == null) {
                return List.of(Row.text("false"));
            }
            r.put("QuestionId", item.field("AppQuestId"));
            return keepSurveyAnswer(s, r, "ItemId", param(r, "ItemId"));
        });
        // reports: the texts given, the count per day, the count per choice
        service.action("PlaceAppReportResponseText", (s, r) -> {
            List<Row> texts = new ArrayList<>();
            for (Row answer : surveyAnswers(s, r)) {
                if (answer.containsKey("Text")) {
                    texts.add(Row.text(answer.get("Text")));
                }
            }
            return texts;
        });
        service.action("PlaceAppReportResponseDate", (s, r) -> {
            Map<String, Integer> days = new LinkedHashMap<>();
            for (Row answer : surveyAnswers(s, r)) {
                if (answer.field("Date").length() >= 10) {
                    days.merge(answer.get("Date").substring(0, 10), 1, Integer::sum);
                }
            }
            List<Row> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> day : days.entrySet()) {
                Row row = new Row();
                row.put("AppRespDate", day.getKey() + "T12:00:00+0000");
                row.put("nb", String.valueOf(day.getValue()));
                rows.add(row);
            }
            return rows;
        });
        service.action("PlaceAppReportResponseItem", (s, r) -> {
            List<Row> rows = new ArrayList<>();
            List<Row> answers = surveyAnswers(s, r);
            for (Row item : s.select("SurveyItem", "AppQuestId", param(r, "questionId"), "Langue", "en")) {
                int count = 0;
                for (Row answer : answers) {
                    count += answer.field("ItemId").equals(item.field("AppQItemId")) ? 1 : 0;
                }
                Row row = new Row();
                row.put("AppQItemText", item.field("AppQItemText"));
                row.put("nb", String.valueOf(count));
                rows.add(row);
            }
            return rows;
        });
    }

    /** Keeps an answer under a known response to a question of its survey. */
    private static List<Row> keepSurveyAnswer(PlaceService s, Map<String, String> r, String field, String value) {
        Row response = s.find("SurveyResponse", "AppRespId", param(r, "ResponseId"));
        Row question = s.find("SurveyQuestion", "AppQuestId", param(r, "QuestionId"));
        if (response == null || question == null || !question.field("AppEnqId").equals(response.field("AppEnqId"))) {
            return List.of(Row.text("false"));
        }
        Row answer = new Row();
        answer.put("ResponseId", param(r, "ResponseId"));
        answer.put("QuestionId", param(r, "QuestionId"));
        answer.put(field, value);
        s.insert("SurveyAnswer", answer);
        return List.of(Row.text("true"));
    }

    /** The answers kept for the question of a report, if its survey is under the code sent. */
    private static List<Row> surveyAnswers(PlaceService s, Map<String, String> r) {
        Row question = s.find("SurveyQuestion", "AppQuestId", param(r, "questionId"));
        Row survey = question == null ? null : s.find("Survey", "AppEnqId", question.field("AppEnqId"));
        if (survey == null || !survey.field("code").equals(param(r, "thecode"))) {
            return List.of();
        }
        return s.select("SurveyAnswer", "QuestionId", param(r, "questionId"));
    }

    // ------------------------------------------------------------------ forms

    private static void registerForms(PlaceService service) {
        service.action("PlaceApplicationGetFormList", (s, r) -> without(
                s.select("Form", "code", param(r, "thecode"), "Langue", param(r, "lalangue")),
                "code", "Langue", "AppIsEchange"));
        service.action("PlaceApplicationFormQuestion", (s, r) -> without(
                s.select("FormQuestion", "AppFormId", param(r, "FormId"), "Langue", param(r, "thelangue")),
                "AppFormId", "Langue"));
        service.action("PlaceApplicationFormQuestionItem", (s, r) -> without(
                s.select("FormItem", "AppFormQuestId", param(r, "questionId"), "Langue", param(r, "thelangue")),
                "AppFormQuestId", "Langue"));
        // a response to a form of the app: its id
        service.action("PlaceApplicationFormSave", (s, r) -> {
            if (s.select("Form", "code", param(r, "thecode"), "AppFormId", param(r, "FormId")).isEmpty()) {
                return List.of();
            }
            Row response = new Row();
            response.put("AppFormRespId", nextId(s, "FormResponse", "AppFormRespId"));
            response.put("AppFormId", param(r, "FormId"));
            response.put("code", param(r, "thecode"));
            response.put("MobileId", param(r, "themobileid"));
            response.put("AppFormRespStatut", "1");
            response.put("AppFormRespDate", soapDate(new Date()));
            response.put("AppFormScan", param(r, "scanresult"));
            s.insert("FormResponse", response);
            return List.of(Row.text(response.get("AppFormRespId")));
        });
        service.action("PlaceApplicationFormTextSave", (s, r) -> keepFormAnswer(s, r, "Text", param(r, "MyResponse")));
        service.action("PlaceApplicationFormDateSave", (s, r) -> keepFormAnswer(s, r, "Date", param(r, "MyResponse")));
        service.action("PlaceApplicationFormFileSave", (s, r) -> keepFormAnswer(s, r, "File", param(r, "FileName")));
        service.action("PlaceApplicationFormItemSave", (s, r) -> {
            Row item = s.find("FormItem", "AppFormQItemId", param(r, "ItemId"));
            if (item == null) {
                return List.of();
            }
            r.put("QuestionId", item.field("AppFormQuestId"));
            return keepFormAnswer(s, r, "ItemId", param(r, "ItemId"));
        });
        // the device's responses, with their form's title, type and exchange setting
        service.action("PlaceApplicationGetMyFormList", (s, r) -> {
            List<Row> rows = new ArrayList<>();
            for (Row response : s.select("FormResponse", "code", param(r, "thecode"), "MobileId", param(r, "themobileid"))) {
                Row form = s.find("Form", "AppFormId", response.field("AppFormId"));
                if (form == null) {
                    continue;
                }
                Row row = new Row();
                row.put("AppFormId", response.field("AppFormId"));
                row.put("AppFormTitle", form.field("AppFormTitle"));
                row.put("AppFormType", form.field("AppFormType"));
                row.put("AppFormRespId", response.field("AppFormRespId"));
                row.put("AppFormRespStatut", response.field("AppFormRespStatut"));
                row.put("AppFormRespDate", response.field("AppFormRespDate"));
                row.put("AppIsEchange", form.field("AppIsEchange"));
                row.put("AppFormScan", response.field("AppFormScan"));
                rows.add(row);
            }
            return rows;
        });
        // the answers of a response: a text, a date, a file name or the text of the chosen item
        service.action("PlaceApplicationFormResponseListQuestion", (s, r) -> {
            List<Row> rows = new ArrayList<>();
            if (s.select("FormResponse", "AppFormRespId", param(r, "ResponseId"), "AppFormId", param(r, "FormId")).isEmpty()) {
                return rows;
            }
            for (Row answer : s.select("FormAnswer", "ResponseId", param(r, "ResponseId"))) {
                Row question = s.find("FormQuestion", "AppFormQuestId", answer.field("QuestionId"));
                Row row = new Row();
                row.put("AppFormQuestId", answer.field("QuestionId"));
                row.put("AppFormQuestTypeId", question.field("AppFormQuestTypeId"));
                if (answer.containsKey("ItemId")) {
                    row.put("AppFormRespText", s.find("FormItem", "AppFormQItemId", answer.get("ItemId")).field("AppFormQItemText"));
                } else if (answer.containsKey("Date")) {
                    row.put("AppFormRespText", soapDate(new Date(Long.parseLong(answer.get("Date")))));
                } else {
                    row.put("AppFormRespText", answer.containsKey("File") ? answer.get("File") : answer.field("Text"));
                }
                rows.add(row);
            }
            return rows;
        });
        service.action("PlaceApplicationFormResponseListQuestionItem", (s, r) -> {
            List<Row> rows = new ArrayList<>();
            for (Row answer : s.select("FormAnswer", "ResponseId", param(r, "ResponseId"), "QuestionId", param(r, "QuestionId"))) {
                if (answer.containsKey("ItemId")) {
                    Row row = new Row();
                    row.put("AppFormQItemText", s.find("FormItem", "AppFormQItemId", answer.get("ItemId")).field("AppFormQItemText"));
                    rows.add(row);
                }
            }
            return rows;
        });
        service.action("PlaceApplicationFormExchangeList", (s, r) -> without(
                s.select("FormExchange", "ResponseId", param(r, "ResponseId")), "ResponseId"));
        // a message of the device about a response whose form allows exchanges: its id
        service.action("PlaceApplicationFormExchangeSave", (s, r) -> {
            Row response = s.find("FormResponse", "AppFormRespId", param(r, "ResponseId"));
            Row form = response == null ? null : s.find("Form", "AppFormId", response.field("AppFormId"));
            if (form == null || !form.field("AppFormId").equals(param(r, "FormId"))
                    || !form.field("code").equals(param(r, "thecode")) || !form.field("AppIsEchange").equals("true")) {
                return List.of();
            }
            Row exchange = new Row();
            exchange.put("ResponseId", param(r, "ResponseId"));
            exchange.put("AppFormExchId", nextId(s, "FormExchange", "AppFormExchId"));
            exchange.put("AppFormExchDate", soapDate(new Date()));
            exchange.put("AppIsClient", "true");
            exchange.put("AppFormExchFile", param(r, "FileName"));
            exchange.put("AppFormExchText", param(r, "Message"));
            s.insert("FormExchange", exchange);
            return List.of(Row.text(exchange.get("AppFormExchId")));
        });
        service.action("PlaceApplicationFormRemove", (s, r) -> {
            Row response = s.find("FormResponse", "AppFormRespId", param(r, "ResponseId"));
            if (response == null) {
                return List.of(Row.text("false"));
            }
            s.table("FormResponse").remove(response);
            s.table("FormAnswer").removeAll(s.select("FormAnswer", "ResponseId", param(r, "ResponseId")));
            s.table("FormExchange").removeAll(s.select("FormExchange", "ResponseId", param(r, "ResponseId")));
            return List.of(Row.text("true"));
        });
    }

    /** Keeps an answer under a known response to a question of its form. */
    private static List<Row> keepFormAnswer(PlaceService s, Map<String, String> r, String field, String value) {
        Row response = s.find("FormResponse", "AppFormRespId", param(r, "ResponseId"));
        Row question = s.find("FormQuestion", "AppFormQuestId", param(r, "QuestionId"));
        if (response == null || question == null || !question.field("AppFormId").equals(response.field("AppFormId"))) {
            return List.of();
        }
        Row answer = new Row();
        answer.put("ResponseId", param(r, "ResponseId"));
        answer.put("QuestionId", param(r, "QuestionId"));
        answer.put(field, value);
        s.insert("FormAnswer", answer);
        return List.of(Row.text("true"));
    }

    /** One more than the greatest number in a table's field. */
    private static String nextId(PlaceService s, String table, String field) {
        long max = 0;
        for (Row row : s.table(table)) {
            max = Math.max(max, Long.parseLong(row.field(field)));
        }
        return String.valueOf(max + 1);
    }

    /** A date as the app's parsers read it (yyyy-MM-dd'T'HH:mm:ssZ), in UTC. */
    static String soapDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
