package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class FormQuestionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Items with the same id are the same choice, whether read from the question or from the
	 * saved answers.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FormQuestionItem))
			return false;
		return id != null && id.equals(((FormQuestionItem) o).id);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
