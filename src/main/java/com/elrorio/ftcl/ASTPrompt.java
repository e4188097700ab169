/*
 * Syntax-tree node pairing a name with a prompt text, both null until set and independent of each
 * other; jjtAccept hands the node to the visitor's ASTPrompt overload.
 */
package com.elrorio.ftcl;

public class ASTPrompt extends SimpleNode {

    public ASTPrompt(int id) {
        super(id);
    }

    public ASTPrompt(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String name;
    private String prompt;

    public String getName() {
        return this.name;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public void setName(String newValue) {
        this.name = newValue;
    }

    public void setPrompt(String newValue) {
        this.prompt = newValue;
    }

}
