/*
 * Syntax-tree node for a multi-upload statement, carrying a filter string that is null until set
 * and dispatching to the ASTMultiUpload visitor overload.
 */
package com.elrorio.ftcl;

public class ASTMultiUpload extends SimpleNode {

    public ASTMultiUpload(int id) {
        super(id);
    }

    public ASTMultiUpload(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String filter;

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String newValue) {
        this.filter = newValue;
    }

}
