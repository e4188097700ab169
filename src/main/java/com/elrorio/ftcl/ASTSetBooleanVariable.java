/*
 * Syntax-tree node pairing a variable name with a boolean value; the name starts null and the
 * value false until their setters run, and jjtAccept dispatches to the ASTSetBooleanVariable
 * overload.
 */
package com.elrorio.ftcl;

public class ASTSetBooleanVariable extends SimpleNode {

    public ASTSetBooleanVariable(int id) {
        super(id);
    }

    public ASTSetBooleanVariable(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String name;
    private boolean value;

    public String getName() {
        return this.name;
    }

    public boolean isValue() {
        return this.value;
    }

    public void setName(String newValue) {
        this.name = newValue;
    }

    public void setValue(boolean newValue) {
        this.value = newValue;
    }

}
