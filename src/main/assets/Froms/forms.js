// The site and task pages. They read and write only through the "android" bridge (PendingJobs.WebAppInterface);
// every table the bridge returns is the server's answer {"result":"success","JsonString":{"Table":[...]}}.
var query = {};
location.search.substring(1).split('&').forEach(function (pair) {
    var kv = pair.split('=');
    if (kv[0]) query[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || '');
});
var page = document.body.getAttribute('data-page');
var content = document.getElementById('content');

function rows(text) {
    try {
        return JSON.parse(text).JsonString.Table || [];
    } catch (e) {
        return [];
    }
}

function fields(templateJson) {
    try {
        return JSON.parse(templateJson).Fields || [];
    } catch (e) {
        return [];
    }
}

function el(tag, text, cls) {
    var e = document.createElement(tag);
    if (text !== undefined) e.textContent = text;
    if (cls) e.className = cls;
    return e;
}

function show(title, nodes) {
    document.getElementById('title').textContent = title;
    content.innerHTML = '';
    nodes.forEach(function (n) { content.appendChild(n); });
}

function item(text, onClick, done) {
    var b = el('button', text, done ? 'item done' : 'item');
    b.onclick = onClick;
    return b;
}

function nothing() {
    return el('p', 'Nothing here yet.', 'empty');
}

function today() {
    return new Date().toISOString().substring(0, 10);
}

// ----- sites
function listSites() {
    var sites = rows(android.getSitesData());
    show('Sites', sites.length ? sites.map(function (s) {
        return item(s.SiteName, function () { pickSite(s); });
    }) : [nothing()]);
}

function pickSite(site) {
    var id = String(site.SiteId);
    if (query.currentCall === 'QuestionsList') return android.getQuestions(id, site.SiteName);
    if (query.currentCall === 'PostQuestion') return android.postQuestion(id, site.SiteName);
    android.setSelectedSiteId(id, site.SiteName, '');
    if (query.currentCall === 'SiteData') return siteData(site);
    listForms(site);
}

function listForms(site) {
    var config = {};
    rows(android.getSiteTemplateConfig(String(site.SiteId))).forEach(function (c) { config[String(c.TemplateId)] = c; });
    var nodes = rows(android.getSitesTemplateData()).map(function (f) {
        var c = config[String(f.TemplateID)] || {};
        var filled = c.isFilled === 'yes';
        var locked = filled && c.isOneTime === 'yes';
        return item(f.TemplateName + (filled ? ' (filled)' : ''), locked ? null : function () { openForm(site, f); }, locked);
    });
    if (!nodes.length) nodes.push(nothing());
    nodes.push(item('Other documents', function () { android.openFileViewer_ForSiteOtherDocs('-1'); }));
    show(site.SiteName, nodes);
}

function formInputs(templateJson) {
    return fields(templateJson).map(function (f) {
        var label = el('label', f.Label || f.Name);
        var input = el('input');
        input.name = f.Name;
        label.appendChild(input);
        return label;
    });
}

function values() {
    var v = {};
    Array.prototype.forEach.call(content.querySelectorAll('input'), function (i) { v[i.name] = i.value; });
    return JSON.stringify(v);
}

function button(text, onClick) {
    var b = el('button', text, 'action');
    b.onclick = onClick;
    return b;
}

function openForm(site, form) {
    var id = String(form.TemplateID), siteId = String(site.SiteId);
    var nodes = formInputs(android.getSiteTemplateFormData(id));
    nodes.push(button('Attach file', function () { android.openFileViewer(id); }));
    nodes.push(button('Save', function () {
        android.generateLocalMobileId();
        var record = {OrgId: query.OrgId || android.getOrgId(), SiteId: siteId, TemplateID: id, TemplateName: form.TemplateName,
            Templatevalues: values(), sDate: today(), SiteName: site.SiteName};
        android.saveSiteTemplateData(android.getCurrentLocalMobileId(), id, JSON.stringify(record), siteId, form.TemplateName);
        android.CheckAndMarkFilledTemplate_JavaScript(id, siteId, form.TemplateName, '');
        listForms(site);
    }));
    show(form.TemplateName, nodes);
}

function siteData(site) {
    var nodes = [];
    rows(android.getSitesTemplateData()).forEach(function (f) {
        var id = String(f.TemplateID);
        var columns = rows(android.getTempColList(id)).map(function (c) { return c.ColumnName; }).concat(['sDate']);
        var records = rows(android.getFilledSitesTemplateData(String(site.SiteId), id));
        nodes.push(el('h3', f.TemplateName));
        if (!records.length) return nodes.push(nothing());
        var table = el('table'), head = el('tr');
        columns.forEach(function (c) { head.appendChild(el('th', c)); });
        table.appendChild(head);
        records.forEach(function (r) {
            var tr = el('tr');
            columns.forEach(function (c) { tr.appendChild(el('td', r[c] === undefined ? '' : String(r[c]))); });
            table.appendChild(tr);
        });
        nodes.push(table);
    });
    show(site.SiteName, nodes.length ? nodes : [nothing()]);
}

// ----- tasks
function listTasks() {
    var tasks = rows(android.getPendingJobsFromMobile());
    show('Pending jobs', tasks.length ? tasks.map(function (t) {
        return item(t.TaskName, function () { openTask(t); });
    }) : [nothing()]);
}

function openTask(task) {
    var taskId = String(task.TaskID);
    var form = rows(android.getTemplateData(taskId))[0];
    if (!form) return show(task.TaskName, [nothing()]);
    var nodes = formInputs(form.TemplateJSON);
    nodes.push(button('Attach file', function () { android.openFileViewer(String(form.TemplateID)); }));
    nodes.push(button('Save', function () {
        android.generateLocalMobileId();
        var id = android.getCurrentLocalMobileId(), orgId = query.OrgId || android.getOrgId();
        android.saveTemplateData(id, String(form.TemplateID), JSON.stringify({OrgId: orgId, TemplateAssignTo: String(task.TaskAssignId),
            TemplateID: String(form.TemplateID), Templatevalues: values(), TaskID: taskId}), String(task.TaskAssignId), taskId);
        android.saveTaskData(id, taskId, JSON.stringify({OrgId: orgId, TaskId: taskId, TaskAssignId: String(task.TaskAssignId),
            isCompleted: 'true', TaskRatings: '', LoggedUserId: android.getLoggedUserId()}));
    }));
    show(task.TaskName, nodes);
}

function listCompleted() {
    var tasks = rows(android.getCompletdTaskData());
    show('Completed jobs', tasks.length ? tasks.map(function (t) { return item(t.TaskName, null, true); }) : [nothing()]);
}

({SiteList: listSites, Sites: listSites, PendingTaskForMe: listTasks, CompletedTask: listCompleted})[page]();
