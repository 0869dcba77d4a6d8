/*
 * Serializable holder of one form question: an id, a title, a type string, and two lists of
 * FormQuestionItem, one of offered items and one of given answers. The lists grow only through
 * addQuestion and addAnswer; no setter replaces them. The getters return the live lists.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class FormQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String type;
	/**
	 * Both lists are created with the object and are never reassigned, so neither can be null.
	 */
	private ArrayList<FormQuestionItem> questions = new ArrayList<FormQuestionItem>();
	private ArrayList<FormQuestionItem> answers = new ArrayList<FormQuestionItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The items that can be chosen for this question.
	 */
	public ArrayList<FormQuestionItem> getQuestions() {
		return questions;
	}

	/**
	 * Adds with no duplicate check, so an item added twice appears twice in the list.
	 */
	public void addQuestion(FormQuestionItem item) {
		questions.add(item);
	}

	/**
	 * The answers given to this question.
	 */
	public ArrayList<FormQuestionItem> getAnswers() {
		return answers;
	}

	public void addAnswer(FormQuestionItem item) {
		answers.add(item);
	}
}
