/*
 * Syntax-tree node carrying a mode string, null until setMode is called, and forwarding visits to
 * the visitor overload for ASTMode.
 */
package com.elrorio.ftcl;

public class ASTMode extends SimpleNode {

    public ASTMode(int id) {
        super(id);
    }

    public ASTMode(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String mode;

    public String getMode() {
        return this.mode;
    }

    public void setMode(String newValue) {
        this.mode = newValue;
    }

}
