/*
 * Syntax-tree node pairing a variable name with an int value; the name starts null and the value
 * 0, so an unset value looks the same as an explicit 0. Visits go to the ASTSetIntVariable
 * overload.
 */
package com.elrorio.ftcl;

public class ASTSetIntVariable extends SimpleNode {

    public ASTSetIntVariable(int id) {
        super(id);
    }

    public ASTSetIntVariable(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String name;
    private int value;

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public void setName(String newValue) {
        this.name = newValue;
    }

    public void setValue(int newValue) {
        this.value = newValue;
    }

}
