/*
 * Holds the parts of one parsed vi command: register, repeat counter, operation with its modifier,
 * an ex range, and flags for the kind of command. Parser.parse fills the parts, then
 * CommandProperties.setCommandProperties derives every flag from the operation, so the flags only
 * hold after that step.
 */
package com.welrirel.viplugineclipse.viimplementation.parser;

public class ParsedCommand {
	private boolean useCounter = false;
	/**
	 * Stays 1 when no count is typed. The parser multiplies separate counts, so "2d3w" yields 6
	 * with operation "dw" and the explicit flag set.
	 */
	private int counter = 1;
	private String operation = "";
	private String modifier = "";
	/**
	 * Kept as "1" unless the command began with a quote followed by a register character.
	 */
	private String register = "1";
	/**
	 * Null unless the command carried a range, such as "%" or "1,5" from "1,5d".
	 */
	private String range = null;
	private boolean isDeleteCommand = false;
	private boolean isSimpleInsertModeCommand = false;
	private boolean isInsertModeCommand = false;
	private boolean isShiftCommand = false;
	private boolean isYankCommand = false;
	private boolean isChangeCaseCommand = false;
	private boolean isIndentCommand = false;
	
	public String getRegister() {
		return register;
	}
	public boolean isCounterUsed() {
		return useCounter;
	}
	public int getCounter() {
		return counter;
	}
	public String getOperation() {
		return operation;
	}
	public String getModifier() {
		return modifier;
	}
	public String getRange() {
		return range;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	public void setOperation(String operation) {
		this.operation = operation;
		// A multi-character operation also sets the modifier to everything after its first
		// character, so "daw" gives modifier "aw"; a one-character operation leaves the previous
		// modifier unchanged.
		if (operation.length() > 1) {
			this.modifier = operation.substring(1);
		}
	}
	public void setRegister(String register) {
		this.register = register;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public void setExplicitCounter(boolean useCounter) {
		this.useCounter = useCounter;
	}
	
	public boolean isDeleteCommand() {
		return isDeleteCommand;
	}
	
	public void setIsDeleteCommand(boolean isDeleteCommand) {
		this.isDeleteCommand = isDeleteCommand;
	}
	
	public boolean isInsertModeCommand() {
		return isInsertModeCommand;
	}
	
	public void setIsInsertModeCommand(boolean isInsertModeCommand) {
		this.isInsertModeCommand = isInsertModeCommand;
	}
	
	public void setIsShiftCommand(boolean isShiftCommand) {
		this.isShiftCommand = isShiftCommand;
	}
	
	public boolean isShiftCommand() {
		return isShiftCommand;
	}
	
	public void setIsYankCommand(boolean isYankCommand) {
		this.isYankCommand = isYankCommand;
	}
	
	public boolean isYankCommand() {
		return isYankCommand;
	}
	public boolean isChangeCaseCommand() {
		return isChangeCaseCommand;
	}
	public void setIsChangeCaseCommand(boolean isChangeCaseCommand) {
		this.isChangeCaseCommand = isChangeCaseCommand;
	}
	public void setIsSimpleInsertModeCommand(boolean isSimpleInsertModeCommand) {
		this.isSimpleInsertModeCommand = isSimpleInsertModeCommand;
	}
	public boolean isSimpleInsertModeCommand() {
		return isSimpleInsertModeCommand;
	}
	public boolean isIndentCommand() {
		return isIndentCommand;
	}
	public void setIsIndentCommand(boolean isIndentCommand) {
		this.isIndentCommand = isIndentCommand;
	}
}
