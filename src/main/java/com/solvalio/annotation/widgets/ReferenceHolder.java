package com.solvalio.annotation.widgets;

import com.solvalio.document2.FormContent;

public class ReferenceHolder {

	private FormContent normal;
	private FormContent rollover;
	private FormContent down;
	
	/**
	 * All three references start as the same FormContent. rollover (/R) and down (/D) can change
	 * later, while normal (/N) never does.
	 */
	public ReferenceHolder(FormContent f){
		
		this.rollover = f;
		this.down = f;
		this.normal = f;
	}
	
	public void setCurrent(FormContent f){
		this.rollover = f;
	}
	
	public void setSource(FormContent f){
		this.down = f;
	}
	
	public FormContent getInitial(){
		return normal;
	}

	/**
	 * The normal appearance (/AP /N), which is what the field shows when it is not hovered or pressed.
	 */
	public FormContent getContent(){
		return normal;
	}

}
