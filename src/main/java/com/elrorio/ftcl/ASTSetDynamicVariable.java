package com.elrorio.ftcl;

/**
 * Node that sets a named variable to a ${variable} reference, typed once it is expanded.
 */
public class ASTSetDynamicVariable extends SimpleNode {

    public ASTSetDynamicVariable(int id) {
        super(id);
    }

    public ASTSetDynamicVariable(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String name;
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setName(String newValue) {
        this.name = newValue;
    }

    public void setValue(String newValue) {
        this.value = newValue;
    }

}
