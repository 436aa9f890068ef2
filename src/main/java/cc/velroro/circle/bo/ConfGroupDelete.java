/*
 * Mutable holder for the server's reply to dissolving a group, carrying only a result code and a
 * text message, both null until set.
 */
package cc.velroro.circle.bo;

/**
 * 群组解散
 */

public final class ConfGroupDelete {
	private String result;
	private String text;
	
	public final String getResult() {
		return result;
	}
	public final void setResult(String result) {
		this.result = result;
	}
	public final String getText() {
		return text;
	}
	public final void setText(String text) {
		this.text = text;
	}

	@Override
	public final String toString() {
		return "ConfGroupDelete [result=" + result + ", text=" + text + "]";
	}
	
	
}
