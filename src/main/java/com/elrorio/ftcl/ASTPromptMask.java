/*
 * Syntax-tree node with the same name and prompt fields as ASTPrompt, both null until set; being a
 * separate type lets the visitor handle it through its own ASTPromptMask overload.
 */
package com.elrorio.ftcl;

public class ASTPromptMask extends SimpleNode {

    public ASTPromptMask(int id) {
        super(id);
    }

    public ASTPromptMask(FTCLParser p, int id) {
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
