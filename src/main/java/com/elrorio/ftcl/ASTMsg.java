/*
 * Syntax-tree node holding a message string, null until setMessage runs; jjtAccept calls the
 * visitor's ASTMsg overload with this node.
 */
package com.elrorio.ftcl;

public class ASTMsg extends SimpleNode {

    public ASTMsg(int id) {
        super(id);
    }

    public ASTMsg(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String message;

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String newValue) {
        this.message = newValue;
    }

}
